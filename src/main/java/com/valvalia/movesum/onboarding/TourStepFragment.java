/*
 * One tour page. newInstance stores the step index in the arguments, and onCreate reads it back
 * from saved state or from the arguments. After onCreateView binds the views, onActivityCreated
 * shows the picture and text for that step. The index is written back on save, so a recreated page
 * keeps its step.
 */
package com.valvalia.movesum.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valvalia.movesum.R;

public class TourStepFragment extends Fragment {

    public static TourStepFragment newInstance(int step){
        TourStepFragment fragment = new TourStepFragment();

        Bundle args = new Bundle();
        args.putInt("key_tour_step",step);
        fragment.setArguments(args);

        return fragment;
    }

    @Bind(R.id.imageview)
    ImageView mImageView;

    @Bind(R.id.textview)
    TextView mTextView;

    private int step;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments; both use the same key, and a Bundle without
        // the key gives 0, the first step.
        restoreStep(savedInstanceState != null ? savedInstanceState : getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_step, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views, so showStep can set them safely.
        showStep();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_tour_step",step);
    }

    private void restoreStep(Bundle b) {
        step = b.getInt("key_tour_step");
    }

    private void showStep() {

        int drawable;
        int text;

        // Any step outside 0 to 3, including 4, gets the fifth picture and text.
        if (step == 0) {
            drawable = R.drawable.ic_onboarding_1;
            text = R.string.tutorial_1;
        } else if (step == 1) {
            drawable = R.drawable.ic_onboarding_2;
            text = R.string.tutorial_2;
        } else if (step == 2) {
            drawable = R.drawable.ic_onboarding_3;
            text = R.string.tutorial_4;
        } else if (step == 3) {
            drawable = R.drawable.ic_onboarding_4;
            text = R.string.tutorial_3;
        } else {
            drawable = R.drawable.ic_onboarding_5;
            text = R.string.tutorial_5;
        }

        mImageView.setImageResource(drawable);
        mTextView.setText(text);
    }
}
