package com.nd.android.pandareader.zone;

import android.view.View;

/** The detail page's retry button loads the page again. */
class RetryClickListener implements View.OnClickListener {

    private final PyhDetailActivity activity;

    RetryClickListener(PyhDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadPageData();
    }
}
