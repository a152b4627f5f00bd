/*
 * Wraps WebView so that a history-clearing client always stays installed. The constructor sets
 * HistoryClient as the real client, and setWebViewClient only stores the screen's client, which
 * HistoryClient calls from each callback it overrides. loadPage raises a flag that the next
 * finished page consumes by clearing the back history. The editing flags are plain state that the
 * page's script sets and callers read.
 */
package com.baidu.shucheng.ui.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: JavaScript and DOM storage on. loadPage(url, true) loads a page and, once
 * it has loaded, drops the pages before it from the back history, whatever WebViewClient the
 * screen sets.
 */
public class BaseWebView extends WebView {

    private WebViewClient client;
    /**
     * Set by loadPage and reset by the next onPageFinished.
     */
    private boolean clearHistoryOnLoad;
    private boolean editing;
    private boolean editChecked;

    public BaseWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // super is called here because the overridden setter below only stores a client and would
        // leave WebView with none.
        super.setWebViewClient(new HistoryClient());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Callbacks that HistoryClient does not override never reach this client.
        this.client = client;
    }

    public void loadPage(String url, boolean clearHistory) {
        // The flag is set before loading. A loadPage(url, false) made before the page finishes
        // cancels a pending clear.
        clearHistoryOnLoad = clearHistory;
        loadUrl(url);
    }

    /** Set by the page's script: the user is writing in the page (a comment), whose length must be checked. */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Returns the same value as isEditing, just as isLengthChecked does for isEditChecked.
     */
    public boolean needsLengthCheck() {
        return isEditing();
    }

    /** Set by the page's script once it has checked the length of what was written. */
    public void setEditChecked(boolean editChecked) {
        this.editChecked = editChecked;
    }

    public boolean isEditChecked() {
        return editChecked;
    }

    public boolean isLengthChecked() {
        return isEditChecked();
    }

    /** Hands every call on to the screen's client, and clears the history where loadPage asked. */
    private class HistoryClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no screen client this answers false, so the WebView loads the URL itself.
            return client != null && client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client != null && client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (client != null) {
                client.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The clear happens in onPageFinished, when the new page is in the history and the
            // older entries can go. The flag is reset first, so only the first page finished after
            // loadPage clears, and later pages keep their history.
            if (clearHistoryOnLoad) {
                clearHistoryOnLoad = false;
                view.clearHistory();
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (client != null) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (client != null) {
                client.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A null response lets the WebView fetch the resource as normal.
            return client != null ? client.shouldInterceptRequest(view, url) : null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Falls back to WebViewClient's own answer when no client is set.
            return client != null ? client.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (client != null) {
                client.onReceivedSslError(view, handler, error);
            } else {
                // Without a screen client the default handling applies, which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (client != null) {
                client.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }
}
