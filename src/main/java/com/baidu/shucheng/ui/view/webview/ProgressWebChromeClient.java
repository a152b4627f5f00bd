/*
 * Forwards two WebChromeClient callbacks, load progress and page title, to a listener given once
 * at construction. A null listener turns both into no-ops.
 */
package com.baidu.shucheng.ui.view.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tells its listener how far a page has loaded and the page's title.
 */
public class ProgressWebChromeClient extends WebChromeClient {

    public interface Listener {
        void onProgressChanged(int newProgress);

        void onTitleChanged(String title);
    }

    private final Listener listener;

    public ProgressWebChromeClient(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            // The value is the WebView's load progress, from 0 to 100.
            listener.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener != null) {
            // The title is passed on exactly as the page reports it.
            listener.onTitleChanged(title);
        }
    }
}
