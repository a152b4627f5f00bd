package com.nd.android.pandareader.zone;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.WebViewHelper;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.BaseActivity;

/**
 * Shows one of the service's pages (the "code_visit_url" extra); its links run through the app's
 * web client, so ndaction links on the page work.
 */
public class ShowInfoBrowserActivity extends BaseActivity {

    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new BaseWebView(this);
        root.addView(webView);
        setContentView(root);
        new WebViewHelper(webView, new TextView(this), null, null, null).init();
        openUrl(getIntent().getStringExtra("code_visit_url"));
    }

    /** Loads the page in this screen. */
    public void openUrl(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
