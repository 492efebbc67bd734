/*
 * Screen that celebrates a streak, counting in private shared preferences how many times it has
 * been opened across launches and picking one of three description texts from that count. onCreate
 * either reads and advances the stored count on a fresh start or restores it from saved state on
 * recreation, and onSaveInstanceState writes it back for the latter case. Its single button
 * records an analytics event, opens another installed app or a web link, and closes the screen.
 */
package com.valvalia.movesum.celebration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvalia.movesum.R;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.valvalia.movesum.analytics.EventBuilder;
import com.valvalia.movesum.main.BaseActivity;
import com.valvalia.movesum.util.AppUtils;
import com.normezo.sdk.NormeZoAnnotations.NormeZoDontInvokeEventsForListener;

@NormeZoDontInvokeEventsForListener
public class StreakCelebrationActivity extends BaseActivity {

    private static final String KEY_STREAK_COUNT = "key_streak_count";
    private static final String KEY_STREAK_CELEBRATION_PREFS = "key_streak_celebration_prefs";

    @Bind(R.id.textview_top_title)
    TextView mTextViewTopTitle;

    @Bind(R.id.textview_description)
    TextView mTextViewDescription;

    private int streakCount;

    /**
     * Builds a plain intent with no extras; the activity derives everything it shows from
     * preferences.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, StreakCelebrationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak_celebration);
        ButterKnife.bind(this);

        // move title down a bit
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTextViewTopTitle.getLayoutParams();
        layoutParams.topMargin += getStatusBarHeight();

        // Only a fresh start counts as a view: tracking the event and bumping the stored count
        // here, rather than on every onCreate, keeps rotation or other recreation from counting
        // the same visit twice.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackEvent(new EventBuilder("streak_view")
                    .build());
            SharedPreferences preferences = getSharedPreferences(KEY_STREAK_CELEBRATION_PREFS, Context.MODE_PRIVATE);
            // streakCount holds the number of earlier visits (0 on the first), while the stored
            // value is advanced for the next visit; apply writes it asynchronously.
            streakCount = preferences.getInt(KEY_STREAK_COUNT, 0);
            preferences.edit().putInt(KEY_STREAK_COUNT, streakCount + 1).apply();
        } else {
            streakCount = savedInstanceState.getInt(KEY_STREAK_COUNT);
        }

        updateDescription();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STREAK_COUNT, streakCount);
    }

    /**
     * Text choice by earlier-visit count: 0 gives the first-streak text, then odd and even counts
     * alternate, e.g. 1 gives another_7_day_streak_2, 2 gives another_7_day_streak_1, and 3 gives
     * _2 again.
     */
    private void updateDescription() {
        int resId;
        if (streakCount == 0) {
            resId = R.string.first_7_day_streak;
        } else if (streakCount % 2 == 0) {
            resId = R.string.another_7_day_streak_1;
        } else {
            resId = R.string.another_7_day_streak_2;
        }
        mTextViewDescription.setText(resId);
    }

    @OnClick(R.id.button_connect)
    public void onTryLifesumClicked() {
        AnalyticsTracker.getInstance().trackEvent(
                new EventBuilder("streak_lifesumbutton_press")
                        .build()
        );

        // Launches the other app when its package is installed, otherwise opens a web link with
        // ACTION_VIEW; finish then closes this screen in both cases.
        if (AppUtils.isPackageInstalled(this, "com.valvalia.shapeupclub")) {
            startActivity(getPackageManager().getLaunchIntentForPackage("com.valvalia.shapeupclub"));
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://app.adjust.com/11o95l"));
            startActivity(marketIntent);
        }

        finish();
    }

}
