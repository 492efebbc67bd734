/*
 * Onboarding screen that asks the user to connect to Google Fit, or sends them to the Play Store
 * when the Fit app is not installed. onResume sets the button label from the install check, and a
 * click runs the same check again. A connect attempt passes a HelloFitCallback, which calls
 * markHelloSeen on success. The seen flag is stored under "key_hello_seen" in the "prefs_hello"
 * preferences and is shared by the static helpers, markHelloSeen, and TourActivity through
 * isHelloSeen.
 */
package com.valvalia.movesum.onboarding;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvalia.movesum.R;
import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.main.BaseActivity;
import com.normezo.sdk.NormeZoAnnotations.NormeZoDontInvokeEventsForListener;

@NormeZoDontInvokeEventsForListener
public class HelloActivity extends BaseActivity {

    /**
     * Writes false to the seen flag; apply saves to disk in the background, but reads through the
     * same preferences see the new value at once.
     */
    public static void resetHelloSeen(Application app){
        SharedPreferences prefs = app.getSharedPreferences("prefs_hello",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_hello_seen",false);
        editor.apply();
    }

    /**
     * Returns false when the flag has never been written, so a fresh install counts as not seen.
     */
    public static boolean isHelloSeen(Application app){
        SharedPreferences prefs = app.getSharedPreferences("prefs_hello",Context.MODE_PRIVATE);
        return prefs.getBoolean("key_hello_seen",false);
    }

    @Bind(R.id.button_connect)
    Button mConnectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume rather than once in onCreate, so the label updates after
        // the user installs the app and comes back.
        if (isFitInstalled()) {
            mConnectButton.setText(R.string.permission_screen_connect_to_google_fit_button);
        } else {
            mConnectButton.setText(R.string.permission_screen_install_google_fitness_button);
        }

    }

    @OnClick(R.id.button_connect)
    public void onConnectClicked(){
        // Checks installation again instead of trusting the label, because the app may have
        // changed since onResume.
        if (isFitInstalled()){
            FitClient.getInstance(this).connectWithResolution(this, new HelloFitCallback(this));
        } else {
            //Take the user to Google play so that he can install Google Fit
            openGooglePlay();
        }
    }

    /**
     * The market link opens the Play Store app; if nothing can handle it, startActivity throws
     * ActivityNotFoundException and the web page is tried instead.
     */
    public void openGooglePlay() {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + "com.google.android.apps.fitness"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id="
                    + "com.google.android.apps.fitness");
        }
    }

    /**
     * resolveActivity returns null when no app handles the URL, and in that case the call does
     * nothing instead of throwing.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only path to false.
     */
    private boolean isFitInstalled(){
        boolean installed;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.apps.fitness",
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }



    /**
     * Package-private so HelloFitCallback can call it after a successful connection; it sets the
     * flag that isHelloSeen reads.
     */
    final void markHelloSeen(){
        SharedPreferences prefs = getSharedPreferences("prefs_hello",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_hello_seen",true);
        editor.apply();
    }



}
