package com.baidu.shucheng91.zone;

import android.view.View;

import com.baidu.shucheng91.common.view.DispatcherListener;

/**
 * Retry on the search filter page's error view: shows the progress and loads the filters again.
 */
class DispatcherCallback implements DispatcherListener {
    private final SearchFilterActivity activity;

    DispatcherCallback(SearchFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.dispatcher != null) {
            activity.dispatcher.hideTopView();
            activity.dispatcher.showProgress(true);
            activity.dispatcher.setVisibility(View.VISIBLE);
        }
        activity.loadFilters(0);
    }
}
