package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.common.view.HeaderRefreshListener;

/** The detail page pulled down: its page is loaded again. */
class RefreshHandler implements HeaderRefreshListener {

    private final PyhDetailActivity activity;

    RefreshHandler(PyhDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHeaderViewRefresh() {
        activity.loadPageData();
    }
}
