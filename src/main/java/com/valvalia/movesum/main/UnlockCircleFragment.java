/*
 * Pager page offering the pack unlock: it inflates the same layout as a food circle and fills it
 * with a lock image and unlock strings. The hosting context becomes its callback if it implements
 * UnlockCallback, as MainActivity does, and that reference is dropped on detach.
 */
package com.valvalia.movesum.main;

import android.content.Context;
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

public class UnlockCircleFragment extends Fragment {

    @Bind(R.id.viewgroup_circle) ViewGroup mViewGroupCircle;
    @Bind(R.id.textview_title) TextView mTextViewTitle;
    @Bind(R.id.textview_calories) TextView mTextViewBody;
    @Bind(R.id.button_image) ImageView mImageView;

    UnlockCallback listener;

    public static UnlockCircleFragment newInstance() {
        return new UnlockCircleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setupViews, which writes to them.
        View root = inflater.inflate(R.layout.fragment_food_circle, container, false);
        ButterKnife.bind(this, root);

        setupViews();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without UnlockCallback leaves listener null.
        if (context instanceof UnlockCallback) {
            listener = (UnlockCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void setupViews() {
        mImageView.setImageResource(R.drawable.ic_lock_medium);
        mTextViewTitle.setText(R.string.unlock_title);
        mTextViewBody.setText(R.string.unlock_body);

        // Clicks anywhere on the circle go to UnlockCircleClickListener, which receives this
        // fragment.
        mViewGroupCircle.setOnClickListener(new UnlockCircleClickListener(this));
    }

}
