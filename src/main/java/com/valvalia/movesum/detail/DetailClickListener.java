/*
 * Closes the given detail activity with its fade on any click of a view it is set on.
 */
package com.valvalia.movesum.detail;

import android.view.View;

class DetailClickListener implements View.OnClickListener {

    final DetailActivity activity;

    DetailClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeWithFade();
    }
}
