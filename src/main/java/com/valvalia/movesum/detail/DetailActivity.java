/*
 * Shows one food item on a full-screen coloured page. createIntent packs the item and a background
 * colour resource into an intent, and onCreate unpacks them. It fills the picture, title, serving
 * and calorie-to-step text, then animates three nutrient bars. A click on the root or the circle,
 * or the back key, closes the page with a fade.
 */
package com.valvalia.movesum.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valvalia.movesum.R;
import com.valvalia.movesum.data.FoodItem;
import com.valvalia.movesum.data.FoodType;
import com.valvalia.movesum.main.BaseActivity;
import com.valvalia.movesum.profile.ProfileData;
import com.valvalia.movesum.util.AppUtils;
import com.valvalia.movesum.util.HeightAnimation;

import java.util.Locale;

public class DetailActivity extends BaseActivity {

    @Bind(R.id.textview_calories)
    TextView mTextViewCalories;

    @Bind(R.id.textview_food_title)
    TextView mTextViewTitle;

    @Bind(R.id.textview_title)
    TextView mTextViewServing;

    @Bind(R.id.textview_percent_title)
    TextView mTextViewPercentTitle;

    @Bind(R.id.button_image)
    ImageView mButtonImage;

    @Bind(R.id.viewgroup_circle)
    ViewGroup mViewGroupCircle;

    @Bind(R.id.root)
    View mRoot;

    private FoodItem food;

    /**
     * bgColor must be a colour resource id, not a colour value, because onCreate passes it to
     * getColor; the item travels as a Serializable extra under "key_food".
     */
    public static Intent createIntent(Context context, FoodItem foodItem, int bgColor) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("key_food", foodItem);
        intent.putExtra("key_bg_color", bgColor);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Binding has to follow setContentView, since the fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        food = (FoodItem) getIntent().getSerializableExtra("key_food");

        // Falls back to the blue background resource when no colour was passed.
        int bgColor = getIntent().getIntExtra("key_bg_color", R.color.bg_blue);

        mRoot.setBackgroundDrawable(new ColorDrawable(getResources().getColor(bgColor)));
        // Bottom padding of the navigation bar height, together with the status bar padding on the
        // title below, keeps content clear of the system bars.
        mRoot.setPadding(0, 0, 0, getNavigationBarHeight());

        Resources res = getResources();

        mTextViewPercentTitle.setTextColor(res.getColor(bgColor));

        // Picture, serving and title come from the food type found by the item's id, while
        // calories and nutrient shares come from the item itself.
        FoodType foodType = FoodType.fromCode(food.getId());

        mButtonImage.setImageDrawable(foodType.getDrawable(res));
        mTextViewServing.setText(foodType.getServingText(res));
        mTextViewTitle.setText(foodType.getQuantityText(res, 1));
        mTextViewTitle.setPadding(0, getStatusBarHeight(), 0, 0);

        ProfileData profile = ProfileData.getInstance(this);
        // Steps come from the item's calories and the profile weight and are rounded; calories are
        // rounded too before both fill the kcal-equals-steps string.
        long steps = Math.round(AppUtils.caloriesToSteps(food.getCalories(), profile.getWeight()));
        mTextViewCalories.setText(String.format(Locale.getDefault(), getString(R.string.kcal_equals_steps), Math.round(food.getCalories()), steps));

        DetailClickListener clickListener = new DetailClickListener(this);

        mRoot.setOnClickListener(clickListener);
        mViewGroupCircle.setOnClickListener(clickListener);

        loadNutrientBars();
    }

    private void loadNutrientBars() {

        ViewGroup carb = (ViewGroup) findViewById(R.id.nutrient_bar_carbs);
        ViewGroup fat = (ViewGroup) findViewById(R.id.nutrient_bar_fat);
        ViewGroup protein = (ViewGroup) findViewById(R.id.nutrient_bar_protein);

        bindNutrientBar(carb, food.getCarbsPercent());
        bindNutrientBar(fat, food.getFatPercent());
        bindNutrientBar(protein, food.getProteinPercent());
    }

    /**
     * percent is treated as a fraction. For example, 0.25 shows "25%", grows the bar to a quarter
     * of nutrient_bar_height and animates for 250 ms. Anything under 0.2 still animates for 200
     * ms, and every bar waits 300 ms before starting.
     */
    private void bindNutrientBar(ViewGroup group, double percent) {

        TextView percentText = (TextView) group.findViewById(R.id.textview_progress);
        percentText.setText(String.format(Locale.getDefault(), "%d%%", Math.round(percent * 100)));

        View view = group.findViewById(R.id.view_progress);

        int height = getResources().getDimensionPixelSize(R.dimen.nutrient_bar_height);
        HeightAnimation heightAnimation = new HeightAnimation(view, (int) Math.round(height * percent));
        heightAnimation.setInterpolator(new DecelerateInterpolator());
        heightAnimation.setDuration(Math.max(200, (int) (1000 * percent)));
        heightAnimation.setStartOffset(300);

        view.startAnimation(heightAnimation);
    }

    @Override
    public void onBackPressed() {
        closeWithFade();
    }

    /**
     * Package-private so DetailClickListener can call it; the fade pair replaces the default exit
     * animation and is set right after finish.
     */
    final void closeWithFade() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
