package com.nd.android.pandareader.share;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's title in the dialog's top bar (when it has one). */
class WeiboChromeClient extends WebChromeClient {

    private final WeiboDialog dialog;

    WeiboChromeClient(WeiboDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (dialog.titleLabel != null) {
            dialog.titleLabel.setText(title);
        }
    }
}
