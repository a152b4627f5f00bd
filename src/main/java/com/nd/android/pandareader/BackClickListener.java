package com.nd.android.pandareader;

import android.view.View;

/** Back: closes an open third-party bar, else goes back a page, else closes the screen. */
class BackClickListener implements View.OnClickListener {

    private final BrowserBaseActivity activity;

    BackClickListener(BrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.thirdPartBar != null && activity.thirdPartBar.isOpened()) {
            activity.thirdPartBar.setOpened(false);
        } else if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
