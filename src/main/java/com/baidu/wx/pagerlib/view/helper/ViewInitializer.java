package com.baidu.wx.pagerlib.view.helper;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up a new web view: pages run their scripts and keep their local storage.
 */
public class ViewInitializer {

    public static void init(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
