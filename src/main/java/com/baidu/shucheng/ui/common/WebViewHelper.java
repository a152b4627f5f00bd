/*
 * Makes itself the listener of both a SuperWebViewClient subclass and the refresh group, so page
 * events and pull-to-refresh both come back to this object once init (or setup) has run. A page
 * start clears the failed flag and shows loading. A finish hides loading, shows the error view
 * only if an error was reported, and ends the refresh. An error does the same directly. The title
 * view, refresh group, loading view and error view may each be null; only the web view is
 * required.
 */
package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.common.view.SuperWebViewClient;
import com.baidu.shucheng91.common.view.WebClientListener;

/**
 * Joins a web page's views: the page's links go through {@link SuperWebViewClient} (ndaction
 * links to the NdAction dispatcher), its title goes to the title view, the loading view shows
 * while a page loads, the error view when it fails (a tap on it loads the page again), and a pull
 * on the refresh group reloads the page.
 */
public class WebViewHelper implements WebClientListener, HeaderRefreshListener {

    private final BaseWebView webView;
    private final TextView titleView;
    private final RefreshGroup refreshGroup;
    private final View loadingView;
    private final View errorView;
    private boolean failed;

    public WebViewHelper(BaseWebView webView, TextView titleView, RefreshGroup refreshGroup,
                         View loadingView, View errorView) {
        this.webView = webView;
        this.titleView = titleView;
        this.refreshGroup = refreshGroup;
        this.loadingView = loadingView;
        this.errorView = errorView;
    }

    public void init() {
        Context context = webView.getContext();
        // The client gets the activity only when the web view's context is a BaseActivity;
        // otherwise it is built with null.
        SuperWebViewClient client = new PageClient(context instanceof BaseActivity ? (BaseActivity) context : null);
        client.setWebClientListener(this);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Null titles and titles beginning with "http", such as a bare URL, are skipped,
                // so the current title stays.
                if (titleView != null && title != null && !title.startsWith("http")) {
                    titleView.setText(title);
                }
            }
        });
        if (refreshGroup != null) {
            refreshGroup.setOnHeaderViewRefreshListener(this);
        }
        if (errorView != null) {
            // Starts hidden. Only onPageError, or a finish after an error, shows it.
            errorView.setVisibility(View.GONE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload does not hide the error view. It stays until onPageFinished sees
                    // a load with no error and hides it.
                    webView.reload();
                }
            });
        }
    }

    public void setup() {
        init();
    }

    @Override
    public void onPageStarted() {
        failed = false;
        show(loadingView, true);
    }

    @Override
    public void onPageFinished() {
        show(loadingView, false);
        // Applied again at finish, so a failed page keeps the error view even if the finish comes
        // after the error, and a successful reload hides it.
        show(errorView, failed);
        if (refreshGroup != null) {
            // Ends the pull-to-refresh spinner whether the load worked or failed; onPageError does
            // the same.
            refreshGroup.refreshComplete();
        }
    }

    @Override
    public void onPageError() {
        failed = true;
        show(loadingView, false);
        show(errorView, true);
        if (refreshGroup != null) {
            refreshGroup.refreshComplete();
        }
    }

    @Override
    public void onOverrideUrlLoading() {
    }

    @Override
    public void onRefresh() {
        // A pull reloads the page in place; the spinner stops when the next finish or error
        // arrives.
        webView.reload();
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static class PageClient extends SuperWebViewClient {
        PageClient(BaseActivity activity) {
            super(activity);
        }
    }
}
