/*
 * Reacts to the outcome of a WebView page load for the owning StyleLayout. On an error, the web
 * view is hidden and the layout's empty view replaces its loading overlay. When a page finishes,
 * the overlay and any running pull-to-refresh end.
 */
package com.baidu.shucheng91.zone.style.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebViewClient {
    final StyleLayout styleLayout;

    public MyWebView(StyleLayout styleLayout) {
        this.styleLayout = styleLayout;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        webView.setVisibility(View.GONE);
        this.styleLayout.showEmptyView();
        this.styleLayout.hideLoading();
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        this.styleLayout.hideLoading();
        this.styleLayout.finishRefresh();
        super.onPageFinished(webView, url);
    }
}
