package com.nd.android.pandareader;

import com.nd.android.pandareader.common.ServiceUrlResolver;
import com.nd.android.pandareader.common.view.ItemListener;

/** A picked item's link is loaded in the screen's page (a path goes under the service's address). */
class ActionListener implements ItemListener {

    private final BrowserBaseActivity activity;

    ActionListener(BrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(String url) {
        if (activity.webView != null && url != null) {
            activity.webView.loadUrl(ServiceUrlResolver.resolve(url));
        }
    }
}
