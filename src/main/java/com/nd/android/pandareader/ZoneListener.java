package com.nd.android.pandareader;

import android.view.View;

import com.nd.android.pandareader.zone.thirdpart.ThirdPartListener;

/** The third-party bar closed: the page shows again with its title. */
class ZoneListener implements ThirdPartListener {

    private final BrowserBaseActivity activity;

    ZoneListener(BrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThirdPartClosed() {
        if (activity.webView != null) {
            activity.webView.setVisibility(View.VISIBLE);
            activity.updateTitle();
        }
    }
}
