package com.baidu.shucheng91.zone;

import com.baidu.shucheng91.common.view.RefreshListListener;

/**
 * The search filter list's header refresh: loads the filters again as a refresh.
 */
class RefreshCallback implements RefreshListListener {
    private final SearchFilterActivity activity;

    RefreshCallback(SearchFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadFilters(1);
    }

    @Override
    public void onRefreshProgress(int viewMode) {
    }
}
