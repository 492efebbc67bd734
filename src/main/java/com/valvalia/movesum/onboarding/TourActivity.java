/*
 * Five-page onboarding tour in a ViewPager, with five progress dots, a next arrow, a done label on
 * the last page, and a skip label. TourPageListener keeps currentPage, the selected dot and the
 * next/done visibility in step with the pager. Skip and done both set the "key_onboarding_seen"
 * flag that isTourSeen reads. They then open MainActivity if the hello screen was already seen, or
 * HelloActivity otherwise.
 */
package com.valvalia.movesum.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvalia.movesum.R;
import com.valvalia.movesum.main.BaseActivity;
import com.valvalia.movesum.main.MainActivity;
import com.normezo.sdk.NormeZoAnnotations.NormeZoDontInvokeEventsForListener;

@NormeZoDontInvokeEventsForListener
public class TourActivity extends BaseActivity {

    @Bind(R.id.viewpager)
    ViewPager mViewPager;

    @Bind(R.id.viewgroup_bottom)
    ViewGroup mViewGroupBottom;

    @Bind(R.id.imagebutton_next)
    ImageButton mImageButtonNext;

    @Bind(R.id.textview_done)
    TextView mTextViewDone;

    /**
     * Indexed by page position, so its five entries must match the five pages TourPagerAdapter
     * reports.
     */
    ImageView[] progressIndicators;

    int currentPage = 0;


    public static boolean isTourSeen(Context context){
        SharedPreferences prefs = context.getSharedPreferences("prefs_tour", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_onboarding_seen",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        ButterKnife.bind(this);

        // Lifts the bottom bar above the navigation bar by editing the view's own layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mViewGroupBottom.getLayoutParams();
        params.bottomMargin = getNavigationBarHeight();

        progressIndicators = new ImageView[] {
                ButterKnife.findById(this,R.id.imageview_progress_1),
                ButterKnife.findById(this,R.id.imageview_progress_2),
                ButterKnife.findById(this,R.id.imageview_progress_3),
                ButterKnife.findById(this,R.id.imageview_progress_4),
                ButterKnife.findById(this,R.id.imageview_progress_5)};
        // The initial state is set by hand because adding the page listener in initPager does not
        // fire it for the starting page.
        progressIndicators[currentPage].setSelected(true);
        // Index 4 is the last of the five pages: next is shown on pages 0 to 3, and done only on
        // page 4.
        mImageButtonNext.setVisibility(currentPage != 4 ? View.VISIBLE : View.INVISIBLE);
        mTextViewDone.setVisibility(currentPage == 4 ? View.VISIBLE : View.INVISIBLE);

        // Adds the status bar height to the existing top padding so page content starts below the
        // status bar.
        mViewPager.setPadding(mViewPager.getPaddingLeft(),
                mViewPager.getPaddingTop() + getStatusBarHeight(),
                mViewPager.getPaddingRight(),
                mViewPager.getPaddingBottom());

        initPager();
    }

    private void initPager() {
        FragmentManager fm = getSupportFragmentManager();
        mViewPager.setAdapter(new TourPagerAdapter(fm));
        mViewPager.addOnPageChangeListener(new TourPageListener(this));
    }


    private void markTourSeen() {
        SharedPreferences prefs = getSharedPreferences("prefs_tour",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_onboarding_seen",true);
        editor.apply();
    }


    @OnClick(R.id.imagebutton_next)
    public void onNextClicked() {
        // Next is invisible on page 4, so this runs only from pages 0 to 3; for example, page 2
        // scrolls smoothly to page 3.
        mViewPager.setCurrentItem(currentPage + 1, true);
    }

    @OnClick(R.id.textview_skip)
    public void onSkipClicked(){
        markTourSeen();
        openNextScreen();
    }

    @OnClick(R.id.textview_done)
    public void onDoneClicked(){
        markTourSeen();
        openNextScreen();
    }

    /**
     * Reads the hello flag at the moment of leaving, so a user who already connected goes straight
     * to MainActivity; finish removes the tour from the back stack either way.
     */
    private void openNextScreen() {
        Intent intent;
        if (HelloActivity.isHelloSeen(getApplication())){
            intent = new Intent(TourActivity.this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(TourActivity.this,HelloActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }
}
