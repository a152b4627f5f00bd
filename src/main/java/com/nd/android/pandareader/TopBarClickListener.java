/*
 * Reloads the screen's web view when the bar's refresh is tapped, and does nothing while the
 * activity has no web view.
 */
package com.nd.android.pandareader;

import android.view.View;

/** The top bar's "Refresh": loads the page again. */
class TopBarClickListener implements View.OnClickListener {

    private final BrowserBaseActivity activity;

    TopBarClickListener(BrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView != null) {
            activity.webView.reload();
        }
    }
}
