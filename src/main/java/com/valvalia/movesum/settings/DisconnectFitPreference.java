/*
 * Dialog preference for disconnecting the fitness connection. Each constructor chains down to the
 * three-argument one, which sets the dialog message and button texts from string resources, and
 * binding its row paints the title white.
 */
package com.valvalia.movesum.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvalia.movesum.R;

public class DisconnectFitPreference extends DialogPreference {

    public DisconnectFitPreference(Context context) {
        this(context, null);
    }

    public DisconnectFitPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisconnectFitPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super has read the XML attributes, so these resource texts replace any dialog
        // texts given there.
        initDialogTexts();
    }

    private void initDialogTexts() {
        setDialogMessage(R.string.disconnect_google_fit_pop_up_question);
        setPositiveButtonText(R.string.disconnect_google_fit_pop_up_ok);
        setNegativeButtonText(R.string.disconnect_google_fit_pop_up_cancel);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The cast requires the row layout to hold a TextView with android.R.id.title; without
        // one, setTextColor throws a NullPointerException.
        final TextView titleView = (TextView) holder.itemView.findViewById(android.R.id.title);
        titleView.setTextColor(Color.WHITE);
    }
}
