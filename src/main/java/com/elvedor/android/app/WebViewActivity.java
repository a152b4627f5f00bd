/*
 * Hosts a WebView page for payment flows, driven by intent extras. onCreate resolves the title,
 * falling back to the app-name string. initWebView then finds the view and installs a
 * PayWebViewClient with JavaScript on. readIntentExtras loads url, postData and the two flags,
 * then attaches the activity to that client. loadUrl opens the page, using POST when postData is
 * present. A child result carrying needQuitOrNot=true makes this screen pass the same flag up and
 * close. When the title equals the unicom-quick string, a helper is created and given to the
 * client, and onDestroy unregisters its receiver.
 */
package com.elvedor.android.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvedor.android.channel.zhangyue.ZhangYueHelper;
import com.elvedor.android.web.PayWebViewClient;
import com.elvedor.android.util.ResourceHelper;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    protected WebView webView;
    protected WebViewClient webViewClient;
    protected String url;
    protected String title;
    protected byte[] postData;
    /**
     * Read from the canGoBack extra; when false, Back skips in-page history and goes straight to
     * the superclass.
     */
    protected boolean canGoBack = true;

    /**
     * Read from the hideWaitCursor extra and only passed to the web client when it is attached.
     */
    protected boolean hideWaitCursor = false;

    protected ZhangYueHelper zhangYueHelper = null;

    private void initWebView() {
        this.webView = (WebView) this.findViewById(ResourceHelper.getResourceId(getApplication(), "id", "webview"));

        this.configureWebView();

        this.setTitleText(this.title);

        this.applyTitleBar();
    }

    private void configureWebView() {
        if (this.webView != null) {
            this.webViewClient = new PayWebViewClient();
            this.webView.setWebViewClient(this.webViewClient);

            this.webView.getSettings().setJavaScriptEnabled(true);
        }

        // Compares against the localized title string, so the helper is made only for that one
        // page title; the null check stops a second helper being created.
        if (TextUtils.equals(this.title, getString(ResourceHelper.getResourceId(getApplication(), "string", "i91pay_unicom_quick")))
                && this.zhangYueHelper == null) {
            this.zhangYueHelper = new ZhangYueHelper(getApplication(), this, this.webView);

            ((PayWebViewClient) this.webViewClient).setZhangYueHelper(this.zhangYueHelper);
        }
    }

    /**
     * Must follow initWebView, because the client is created in configureWebView and without it
     * the attach step is skipped. needQuit is passed with whatever value it holds at this moment.
     */
    protected void readIntentExtras() {
        this.url = getIntent().getStringExtra("url");
        this.postData = getIntent().getByteArrayExtra("postData");
        this.canGoBack = getIntent().getBooleanExtra("canGoBack", true);
        this.hideWaitCursor = getIntent().getBooleanExtra("hideWaitCursor", false);

        if (this.webViewClient != null) {
            ((PayWebViewClient) this.webViewClient).attach(this, needQuit, this.hideWaitCursor);
        }
    }

    protected void loadUrl() {
        // A null or empty url means no page is loaded at all.
        if (this.url != null && this.url.length() > 0) {
            if (this.postData != null) {
                this.webView.postUrl(this.url, this.postData);
            } else {
                this.webView.loadUrl(this.url);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity.hideWaitCursor();

        // A child result can only raise needQuit here, never clear it.
        if (data != null) {
            boolean bNeedQuit = data.getBooleanExtra("needQuitOrNot", false);
            if (bNeedQuit) {
                this.needQuit = bNeedQuit;
            }
        }

        if (this.needQuit) {
            if (data == null) {
                data = new Intent();
            }
            data.putExtra("needQuitOrNot", true);
            this.setResult(RESULT_OK, data);
            this.finish();
        } else if (requestCode == 9115) {
            this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "i91pay_webview_page"));

        this.title = getIntent().getStringExtra("title");
        if (this.title == null || this.title.length() == 0) {
            this.title = getString(ResourceHelper.getResourceId(getApplication(), "string", "i91pay_appname_title"));
        }

        this.initWebView();

        this.readIntentExtras();

        this.loadUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BaseActivity.hideWaitCursor();

        if (this.zhangYueHelper != null) {
            this.zhangYueHelper.unRegisterReceiver();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // Back first walks the WebView's history; only at the first page, or when canGoBack is
        // false, does the key go to BaseActivity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && this.canGoBack
                && (this.webView != null) && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
