package com.baidu.shucheng91.zone;

import android.view.View;

import com.baidu.shucheng91.R;

/**
 * The search filter page's buttons: back leaves without a result, the top bar's action clears the
 * choices, forward confirms them.
 */
class FilterClickListener implements View.OnClickListener {
    private final SearchFilterActivity activity;

    FilterClickListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            activity.goBack();
        } else if (id == R.id.status_bar_action) {
            activity.clearSelections();
        } else if (id == R.id.btn_forward) {
            activity.confirmSelection();
        }
    }
}
