/*
 * Shows one food item as a circle: how many portions of it equal the step calories reported by the
 * host, plus the total kcal. The food comes from the arguments or the saved state, and the host
 * must implement ProgressListener. While the fragment is started, local broadcasts for step
 * updates and food refreshes go to a FoodCircleUpdater that holds this fragment.
 */
package com.valvalia.movesum.main;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valvalia.movesum.R;
import com.valvalia.movesum.analytics.AnalyticsTracker;
import com.valvalia.movesum.analytics.EventBuilder;
import com.valvalia.movesum.data.FoodItem;
import com.valvalia.movesum.data.FoodType;
import com.valvalia.movesum.receiver.SimpleReceiver;

public class FoodCircleFragment extends Fragment {

	ProgressListener listener;
	FoodItem food;
	@Bind(R.id.viewgroup_circle) ViewGroup mCircularButton;
	@Bind(R.id.button_image) ImageView mImageView;
	@Bind(R.id.textview_calories) TextView mTextViewCalories;
	@Bind(R.id.textview_title) TextView mTextViewTitle;
	
	private SimpleReceiver receiver = new FoodCircleUpdater(this);

	public FoodCircleFragment() {
		/* Required empty public constructor */
	}

	public static FoodCircleFragment newInstance(FoodItem foodItem) {
		FoodCircleFragment fragment = new FoodCircleFragment();
		Bundle args = new Bundle();
		args.putSerializable("key_food", foodItem);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the food is read from the saved state, written by onSaveInstanceState
		// under the same key; otherwise it comes from the arguments set by newInstance.
		Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
		restoreFood(bundle);
		// Only the first creation logs the detail view event, so recreating the fragment does not
		// count it twice.
		if (savedInstanceState == null) {
			AnalyticsTracker.getInstance().trackEvent(new EventBuilder("detail_view")
					.putInt("food", food.getId()).build());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host does not implement ProgressListener.
		listener = (ProgressListener) context;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
		manager.registerReceiver(receiver, new IntentFilter("com.valvalia.movesum.STEPS_UPDATED"));
		manager.registerReceiver(receiver, new IntentFilter("com.valvalia.movesum.REFRESH_FOODS"));
		
	}
	
	@Override
	public void onStop() {
		// One unregister call removes both filter registrations made in onStart.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_food_circle, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_food", food);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the bound views exist here.
		mCircularButton.setOnClickListener(new FoodCircleClickListener(this));
		updateViews();
	}

	private void restoreFood(Bundle bundle) {
		food = (FoodItem) bundle.getSerializable("key_food");
	}

	final void updateViews() {
		// Between onDetach and the next onAttach, listener is null and nothing is updated.
		if (listener != null) {
			float totalStepCalories = listener.getProgress();
			double number = totalStepCalories / food.getCalories();
			FoodType foodType = FoodType.fromCode(food.getId());
			String foodPlural = foodType.getQuantityText(getResources(), (int) number);
			String numValue;
			// Example: 60 kcal of steps against a 200 kcal food gives 0.3, shown as "0.3". A value
			// of 2.7 shows as "2.5", 2.4 or exactly 2.5 show as "2", and anything below 0.1 shows
			// as "0". The plural form uses the truncated count.
			if (number >= 0.1 && number < 0.5) {
				numValue = String.format("%.1f %s", number, foodPlural);
			} else {
				if (number - (int) number > 0.5) {
					numValue = String.format("%d.5 %s", (int) Math.floor(number), foodPlural);
				} else {
					numValue = String.format("%d %s", (int) Math.floor(number), foodPlural);
				}
			}
			// String.format uses the default locale, which may write a decimal comma; this turns
			// it into a point.
			numValue = numValue.replace(",", ".");
			mImageView.setImageDrawable(FoodType.fromCode(food.getId()).getDrawable(getResources()));
			mTextViewTitle.setText(numValue);
			// Math.round on a float gives an int, so 123.6 kcal shows as 124.
			mTextViewCalories.setText(String.format("%d %s", Math.round(totalStepCalories), getString(R.string.kcal)));
		}
	}

}
