/*
 * Main screen: a horizontal pager of food circles above a scroll view whose lower panel holds the
 * step-goal editor and a daily progress view. onCreate binds the views, sets up the arrow, scroll
 * listeners and pager, and loads the goal and recent days from ProfileData. It also registers two
 * local broadcast receivers, which onDestroy unregisters. The goal text view is the working copy
 * of the goal: plus and minus change only the text, onSaveStepGoal writes it to ProfileData, and
 * collapsing the panel reloads the stored value.
 */
package com.valvalia.movesum.main;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvalia.movesum.R;
import com.valvalia.movesum.billing.ProductEnum;
import com.valvalia.movesum.data.FoodItem;
import com.valvalia.movesum.data.FoodLogEntry;
import com.valvalia.movesum.data.FoodRepository;
import com.valvalia.movesum.detail.DetailActivity;
import com.valvalia.movesum.fit.FitIntentService;
import com.valvalia.movesum.notification.NotificationScheduler;
import com.valvalia.movesum.onboarding.TourActivity;
import com.valvalia.movesum.packs.PackCommunicationActivity;
import com.valvalia.movesum.packs.PackManager;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.prompts.PromptManager;
import com.valvalia.movesum.receiver.ContextReceiver;
import com.valvalia.movesum.receiver.SimpleReceiver;
import com.valvalia.movesum.settings.SettingsActivity;
import com.valvalia.movesum.widget.DailyProgressLayout;
import com.valvalia.movesum.widget.FlingDetectorScrollView;

import java.util.List;

import org.joda.time.LocalDate;

public class MainActivity extends BaseActivity implements ProgressListener, UnlockCallback {

    /**
     * Bundle key for the goal text, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_STEPS = "key_goal_steps";

    @Bind(R.id.root) FlingDetectorScrollView mScrollView;
    @Bind(R.id.textview_version) TextView mTextViewVersion;
    @Bind(R.id.viewgroup_top) ViewGroup mViewGroupTop;
    @Bind(R.id.viewgroup_bottom) ViewGroup mViewGroupBottom;
    @Bind(R.id.imagebutton_arrow) ImageButton mImageButtonArrow;
    @Bind(R.id.viewpager) ViewPager mViewPager;
    @Bind(R.id.textview_steps_value) TextView mTextViewTodaysSteps;
    @Bind(R.id.textview_goal_steps) TextView mTextViewGoalSteps;
    @Bind(R.id.viewgroup_progress) DailyProgressLayout mViewGroupProgress;
    @Bind(R.id.imageview_unlock) ImageView mImageButtonUnlock;

    FoodLogEntry selectedDayEntry = null;
    CirclePagerAdapter pagerAdapter;

    /**
     * Both receivers are created with the activity and stay registered from onCreate to onDestroy.
     */
    private SimpleReceiver stepsReceiver = new ProfileRefreshListener(this);
    private ContextReceiver packReceiver = new PackStateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Pads the version text at the bottom and the top group at the top, using the inherited
        // bar-height helpers.
        mTextViewVersion.setPadding(0, 0, 0, getNavigationBarHeight());
        mViewGroupTop.setPadding(0, getStatusBarHeight(), 0, 0);
        mTextViewVersion.setText(String.format("Movesum v%s", "1.4"));

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // setupPager needs the screen width, so the size is read first; the height is also
        // compared below to decide on graphs.
        setupArrow();
        setupScrollListeners();
        setupPager(screenSize);

        ProfileData profileData = ProfileData.getInstance(this);
        PackManager packManager = PackManager.getInstance(this);

        // The same locked check decides, in setupPager, whether the pager includes the unlock
        // page.
        boolean locked = !packManager.isUnlocked(ProductEnum.PACK);
        mImageButtonUnlock.setVisibility(locked ? View.VISIBLE : View.GONE);

        // A fresh start shows the stored goal. After recreation the saved text is restored
        // instead, so a goal changed with plus or minus but not yet saved survives, and
        // Integer.valueOf parses it back.
        if (savedInstanceState == null) {
            int goal = profileData.getGoalSteps();
            mTextViewGoalSteps.setText(String.valueOf(goal));
            mViewGroupProgress.setGoalSteps(goal);
        } else {
            String goal = savedInstanceState.getString(KEY_STEPS);
            mTextViewGoalSteps.setText(goal);
            mViewGroupProgress.setGoalSteps(Integer.valueOf(goal));
        }

        // Displays shorter than 1184 pixels draw the progress view without graphs.
        if (screenSize.y < 1184) {
            mViewGroupProgress.setDrawGraphs(false);
        }

        mViewGroupProgress.setDailyMovements(profileData.getRecentDays());
        mViewGroupProgress.setCallback(new CalendarDateListener(this));
        // Expects at least one recent day; the count of the last entry is shown as today's steps.
        List<FoodLogEntry> entries = profileData.getRecentDays();
        mTextViewTodaysSteps.setText(String.valueOf(entries.get(entries.size() - 1).count));

        NotificationScheduler.getInstance(this).scheduleSync();

        // Registered here rather than in onStart, so broadcasts keep arriving while the activity
        // is stopped, until onDestroy.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(stepsReceiver, new IntentFilter("com.valvalia.movesum.STEPS_UPDATED"));
        lbm.registerReceiver(packReceiver, new IntentFilter("com.valvalia.movesum.PACK_UNLOCKED"));

        PromptManager.getInstance().showFirstEligible(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed text, not the stored goal, so an unsaved adjustment is kept across
        // recreation.
        outState.putString(KEY_STEPS, mTextViewGoalSteps.getText().toString());
    }

    @OnClick(R.id.imageview_unlock)
    public void onUnlockClicked() {
        startActivity(new Intent(this, PackCommunicationActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.viewgroup_tour)
    public void onTourClicked() {
        startActivity(new Intent(this, TourActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.viewgroup_settings)
    public void onSettingsClicked() {
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.imagebutton_plus)
    public void onIncreaseGoalSteps() {
        adjustGoal(500);
    }

    @OnClick(R.id.imagebutton_minus)
    public void onDecreaseGoalSteps() {
        adjustGoal(-500);
    }

    @OnClick(R.id.button_set_goal)
    public void onSaveStepGoal() {
        // Takes the goal as displayed, which adjustGoal clamps, persists it, then redraws the
        // progress view with it.
        int goal = Integer.valueOf(mTextViewGoalSteps.getText().toString());

        ProfileData data = ProfileData.getInstance(this);
        data.setGoalSteps(goal);

        mViewGroupProgress.setGoalSteps(goal);
        mViewGroupProgress.setDailyMovements(data.getRecentDays());
        // Collapsing reloads the goal text from ProfileData, which now holds the value just saved.
        collapsePanel();
    }

    @OnClick(R.id.imagebutton_arrow)
    public void onChangePage() {
        // A scroll position of 0 means the lower panel is hidden, so the arrow expands it; any
        // other position collapses it.
        if (mScrollView.getScrollY() == 0) {
            expandPanel();
        } else {
            collapsePanel();
        }
    }

    /**
     * Changes only the displayed goal, clamped to 500..50000: 49800 + 500 gives 50000, and 700 -
     * 500 gives 500.
     */
    private void adjustGoal(int delta) {
        int goal = Integer.valueOf(mTextViewGoalSteps.getText().toString());
        goal = Math.min(Math.max(500, goal + delta), 50000);
        mTextViewGoalSteps.setText(String.valueOf(goal));
    }

    private void setupPager(Point screenSize) {
        List<FoodItem> foods = FoodRepository.getInstance(this).getFoods();

        PackManager packManager = PackManager.getInstance(this);
        boolean showUnlockPage = !packManager.isUnlocked(ProductEnum.PACK);
        pagerAdapter = new CirclePagerAdapter(foods, getSupportFragmentManager(), showUnlockPage);

        // Layers 1 and 2 of the scroll view's background are the cross-faded pair: the first
        // starts hidden and the second fully opaque.
        LayerDrawable transitionDrawables = (LayerDrawable) mScrollView.getBackground();
        final Drawable start = transitionDrawables.getDrawable(1);
        final Drawable target = transitionDrawables.getDrawable(2);

        start.setAlpha(0);
        target.setAlpha(255);

        mViewPager.addOnPageChangeListener(new PageChangeListener(this, target, start));
        mViewPager.setAdapter(pagerAdapter);

        // Picks a random page near the middle: with 3000 pages and Math.random() returning 0.7,
        // startOffset is 2100 - 1500 = 600.
        int length = pagerAdapter.getCount();
        int startOffset = (int) (length * Math.random());
        startOffset -= length / 2;

        // Keep the offset odd before centering it on the middle page
        if (startOffset % 2 == 0) {
            --startOffset;
        }

        // Continuing the example, 600 is even, so it becomes 599 and the pager opens at page 2099.
        // The page is always odd, since the offset is odd and 1500 is even.
        mViewPager.setCurrentItem(startOffset + 1500);

        // Slides the pager in from one screen width to the right over 450 ms after a 150 ms delay;
        // fill-before holds it at the start position during the delay.
        TranslateAnimation animation = new TranslateAnimation(screenSize.x, 0f, 0f, 0f);
        animation.setDuration(450);
        animation.setStartOffset(150);
        animation.setFillBefore(true);
        animation.setInterpolator(new DecelerateInterpolator());

        mViewPager.startAnimation(animation);
    }

    /**
     * Sets the two layers' alphas from a scroll position and fraction. Dragging forward from the
     * current page, offset 0.25 gives start 63 and target 191.
     */
    void updatePageAlpha(Drawable start, Drawable target, int position, float positionOffset) {
        if (mViewPager.getCurrentItem() == position && positionOffset > 0) {
            start.setAlpha((int) (255 * positionOffset));
            target.setAlpha((int) ((1 - positionOffset) * 255));
        } else if (mViewPager.getCurrentItem() > position && positionOffset > 0) {
            start.setAlpha((int) ((1 - positionOffset) * 255));
            target.setAlpha((int) (255 * positionOffset));
        } else {
            start.setAlpha(0);
            target.setAlpha(255);
        }
    }

    private void setupArrow() {
        // Posted to the arrow's queue, so LayoutSizeRunnable runs later rather than inside
        // onCreate.
        mImageButtonArrow.post(new LayoutSizeRunnable(this));
    }

    private void setupScrollListeners() {
        mScrollView.setFlingCallback(new ScrollStateListener(this));
        mScrollView.setOnTouchListener(new TopTouchListener(this));
    }

    private void animateScroll(int newPosition) {
        // Clears any running view animation on the scroll view, then animates scrollY to
        // newPosition over 200 ms.
        mScrollView.clearAnimation();
        ObjectAnimator animation = ObjectAnimator.ofInt(mScrollView, "scrollY", newPosition);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    final void expandPanel() {
        mImageButtonArrow.animate()
                .rotation(180)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(125)
                .start();
        // Scrolls down by exactly the lower group's height, which leaves scrollY above 0, so the
        // next arrow click collapses the panel.
        animateScroll(mViewGroupBottom.getHeight());
    }

    final void collapsePanel() {
        mImageButtonArrow.animate()
                .rotation(0)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(125)
                .start();

        animateScroll(0);
        // Discards any unsaved plus or minus change by showing the stored goal again.
        refreshGoal();
    }

    private void refreshGoal() {
        ProfileData data = ProfileData.getInstance(this);
        mTextViewGoalSteps.setText(String.valueOf(data.getGoalSteps()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the fit service every time the activity becomes visible.
        FitIntentService.startFitService(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the two receivers registered in onCreate before the activity is torn down.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(stepsReceiver);
        lbm.unregisterReceiver(packReceiver);

        super.onDestroy();
    }

    @Override
    public void onFoodSelected(FoodItem food) {
        // The background color follows page parity: even pages give purple and odd pages give
        // blue, so the odd starting page gives blue.
        Intent intent = DetailActivity.createIntent(this, food, (mViewPager.getCurrentItem() % 2 == 0) ? R.color.bg_purple : R.color.bg_blue);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public float getProgress() {
        // Prefers selectedDayEntry when set; otherwise uses the calories of today's profile entry.
        return selectedDayEntry != null ? selectedDayEntry.calories : ProfileData.getInstance(this).getDayEntry(LocalDate.now()).calories;
    }

    @Override
    public void onUnlocked() {
        // Handles the unlock callback by opening the same pack screen as the unlock button, with
        // the same fade.
        onUnlockClicked();
    }
}
