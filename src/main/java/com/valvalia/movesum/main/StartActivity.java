/*
 * Launch screen that fades in the icon and, 850 ms after each start, runs StartRunnable with the
 * activity and a weak reference to it. Leaving before then cancels the pending runnable, and
 * returning posts a new one.
 */
package com.valvalia.movesum.main;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valvalia.movesum.R;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.normezo.sdk.NormeZoAnnotations.NormeZoDontInvokeEventsForListener;

import java.lang.ref.WeakReference;

@NormeZoDontInvokeEventsForListener
public class StartActivity extends BaseActivity {

    @Bind(R.id.imageview_icon) ImageView mImageViewIcon;
    /**
     * Created with the activity on the main thread, so posted runnables run on that thread's
     * looper.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);

        // Analytics are flushed only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().flush();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start posts a new delayed runnable holding only a weak reference, and onStop
        // removes it. The fade ends at 700 ms, before the 850 ms hand-off.
        WeakReference<StartActivity> activityRef = new WeakReference<>(this);
        fadeIn(mImageViewIcon);
        mHandler.postDelayed(new StartRunnable(this, activityRef), 850);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every callback and message on this handler, cancelling the pending
        // hand-off.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fadeIn(View view) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(550);
        anim.setStartDelay(150);
        anim.start();
    }
}
