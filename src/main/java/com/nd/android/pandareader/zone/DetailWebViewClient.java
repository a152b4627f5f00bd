package com.nd.android.pandareader.zone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

/** The detail text's links: an ndaction runs in the page, other links load in the text view. */
class DetailWebViewClient extends WebViewClient {

    private final PyhDetailActivity activity;

    DetailWebViewClient(PyhDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return NdActionDispatcher.getInstance(activity).dispatch(view, url, null, null, true);
    }
}
