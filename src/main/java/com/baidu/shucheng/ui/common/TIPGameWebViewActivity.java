/*
 * Hosts a game page in a DSBridge web view and passes activity events to it. start builds the page
 * URL from device identifiers and hands it to launch, which puts it in the "url" extra that
 * onCreate reads and loads. While the page loads, a spinner overlay and the back button are shown,
 * and the chrome listener removes both once loading finishes or a title arrives. Foreground and
 * background changes, back presses, closing and ad results reach the page through named JavaScript
 * handlers, so each of these needs webView to have been set in onCreate first.
 */
package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.bd.service.bdsys.SystemInfo;

import com.baidu.shucheng.ui.view.webview.ProgressWebChromeClient;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtils;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.LogUtils;

import wendu.dsbridge.DWebView;

public class TIPGameWebViewActivity extends BaseActivity {

    private DWebView webView;
    private LinearLayout loadingLayout;
    /**
     * Shown only while the page is loading, so the user can leave before the page's own controls
     * exist.
     */
    private View backButton;

    private ProgressWebChromeClient.Listener chromeListener;

    @Override
    protected void setFullScreenStatusBar() {
    }

    /**
     * Also called from the chrome listener, which can fire before or after the view is looked up,
     * hence the null check.
     */
    private void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 1: the app came back to the foreground
        if (ApplicationInit.getState() == 1) {
            LogUtils.d("--------STATE_BACK_TO_FRONT");
            webView.callHandler("notification", new Object[]{"DidBecomeActive"});
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 2: the app went to the background
        if (ApplicationInit.getState() == 2) {
            webView.callHandler("notification", new Object[]{"DidEnterBackground"});
            LogUtils.d("--------STATE_FRONT_TO_BACK");
        }
    }

    /**
     * Builds a full-size overlay on top of the container and centres a square spinner in it, using
     * the same dimension for width and height.
     */
    private void showLoading() {
        loadingLayout = new LinearLayout(this);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        ((FrameLayout) findViewById(R.id.tip_game_container)).addView(loadingLayout, layoutParams);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.tip_game_loading));
        LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int i = getResources().getDimensionPixelSize(R.dimen.tip_game_loading_size);
        loadingLayoutParams.height = i;
        loadingLayoutParams.width = i;
        loadingLayoutParams.gravity = Gravity.CENTER;
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(progressBar, loadingLayoutParams);

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the device id and muid to the game URL; any exception while reading them or starting
     * the activity is logged and a toast is shown instead of crashing the caller.
     */
    public static void start(Context context) {
        try {
            String url = "https://mapi.hddgood.com/game_start?channel=YOUR_CHANNEL_ID&key=YOUR_API_KEY" +
                    "&deviceId=" + SystemInfo.getDeviceId(context) + "&muid=" + SystemInfo.getMuid(context);
            launch(context, url, "游戏中心");
        } catch (Exception e) {
            LogUtils.e(e);
            ToastUtils.show(2131559538);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_game);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
        }

        // The web view is looked up from the layout inflated above, so setContentView must come
        // before this line.
        webView = ((DWebView)findViewById(R.id.download_info_progress));

        // A null host makes every link in shouldOverrideUrlLoading open outside the app.
        final String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            // A link whose host matches the launch URL's host, ignoring case, stays in this web
            // view. Any other link goes to whatever app handles ACTION_VIEW. Returning true in
            // both cases stops the WebView from also loading it itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                return true;
            }
        });

        backButton = findViewById(R.id.tip_game_back);
        backButton.setOnClickListener(view -> finish());
        showLoading();
        chromeListener = new ProgressWebChromeClient.Listener() {
            @Override
            public void onProgressChanged(int newProgress) {
                LogUtils.d("-------newProgress" + newProgress);
                // Loading counts as done at 100 percent or when a title arrives, whichever comes
                // first; hiding twice is harmless.
                if(newProgress == 100){
                    hideLoading();
                    hideBackButton();
                }
            }

            @Override
            public void onTitleChanged(String title) {
                LogUtils.d("-------title" + title);
                hideLoading();
                hideBackButton();
            }
        };
        webView.setWebChromeClient(new ProgressWebChromeClient(chromeListener));
        // Exposes the game bridge to the page's JavaScript under the empty namespace.
        webView.addJavascriptObject(new GameJsBridge(this), "");
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.callHandler("closeWebView", new Object[0]);
    }

    /**
     * super is not called, so the system back action does not close the activity here; the page
     * receives an onBack event instead.
     */
    @Override
    public void onBackPressed() {
        LogUtils.d("-------onBackPressed");
        webView.callHandler("onBack", new Object[0]);
    }

    /**
     * Only the "url" extra is read by onCreate; "title" is set but not used in this class.
     */
    public static void launch(Context context, String url, String title) {
        try {
            Intent intent = new Intent(context, TIPGameWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e);
            ToastUtils.show(2131559538);
        }
    }

    /**
     * Forwards the ad JSON string unchanged to the page's "adresult" handler.
     */
    public void sendAdResult(String adJson) {
        webView.callHandler("adresult", new Object[]{adJson});
    }
}
