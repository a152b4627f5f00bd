package com.baidu.shucheng91.zone.style.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes WebView results to the owning StyleLayout. An error hides the page and shows the empty
 * view, and a finished page clears loading and the refresh.
 */
public class MyWebView extends WebViewClient {
    final StyleLayout styleLayout;

    public MyWebView(StyleLayout styleLayout2) {
        this.styleLayout = styleLayout2;
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        webView.setVisibility(View.GONE);
        this.styleLayout.showEmptyView();
        this.styleLayout.hideLoading();
        super.onReceivedError(webView, i, str, str2);
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        this.styleLayout.hideLoading();
        this.styleLayout.finishRefresh();
        super.onPageFinished(webView, str);
    }
}
