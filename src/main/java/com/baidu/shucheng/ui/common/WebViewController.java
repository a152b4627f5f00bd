/*
 * Wires one web view to a title, a loading view and an optional refresh view through a chrome
 * client and a web view client, both installed by init. init must run before pages load, or the
 * views do not follow them. The failed flag is cleared when a page starts and set on a load error;
 * onPageFinished reads it, so after an error the title view is left unchanged. The refresh group's
 * pull-to-refresh gesture is switched off, so the refresh view is the only way to reload.
 */
package com.baidu.shucheng.ui.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.common.view.RefreshGroup;

/**
 * Joins a web page to the views around it: the loading view shows while a page loads, the title
 * follows the page's title, and after a failed load the refresh view shows; tapping it loads the
 * page again.
 */
public class WebViewController {

    private final BaseWebView webView;
    private final TextView titleView;
    private final RefreshGroup refreshGroup;
    /**
     * Used without a null check, unlike titleView and refreshView, so a loading view must always
     * be passed.
     */
    private final View loadingView;
    private final View refreshView;
    private boolean failed;

    public WebViewController(BaseWebView webView, TextView titleView, RefreshGroup refreshGroup,
                             View loadingView, View refreshView) {
        this.webView = webView;
        this.titleView = titleView;
        this.refreshGroup = refreshGroup;
        this.loadingView = loadingView;
        this.refreshView = refreshView;
    }

    /**
     * Replaces any clients the web view already had; calling it again installs new clients and a
     * new refresh listener.
     */
    public void init() {
        refreshGroup.setRefreshEnable(false);
        if (refreshView != null) {
            refreshView.setVisibility(View.GONE);
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the refresh view before reloading; onPageStarted then shows the
                    // loading view for the new attempt.
                    refreshView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Null and empty titles are ignored, so the previous title stays.
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                // Skips the title after an error, so the failed page's title does not replace the
                // one already shown. The loading view is hidden in either case.
                if (!failed && titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    titleView.setText(view.getTitle());
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set here and read by onPageFinished; the flag is only cleared again when the
                // next page starts.
                failed = true;
                loadingView.setVisibility(View.GONE);
                if (refreshView != null) {
                    refreshView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
