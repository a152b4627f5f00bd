/*
 * Concrete web activity that hosts one WebFragment built from the launch extras. Its static
 * launchers fill the url, button_type, button_url, refresh_path and page_charge extras that the
 * base class reads. The start, open and openPage overloads only forward to these launchers. The
 * login variants wait for the account check before launching.
 */
package com.baidu.shucheng.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.R;

import lib.core.base.net.url.UrlConfig;

public class CommWebViewActivity extends BaseWebViewActivity {
    /**
     * Null until onCreate gets past super.onCreate, so base code running inside super.onCreate,
     * such as initTopBar, sees no fragment.
     */
    private WebFragment webFragment;

    public static void open(Context context, String url) {
        openWithButton(context, url, null);
    }

    @Override
    protected WebFragment getWebFragment() {
        return this.webFragment;
    }

    @Override
    protected void reloadFromIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            openWithButton(this, intent.getStringExtra("url"), intent.getStringExtra("button_type"));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fragment restored into the container after recreation instead of adding
        // another.
        WebFragment fragment = (WebFragment)this.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        this.webFragment = fragment;
        if (fragment == null) {
            // The fragment receives a copy of all launch extras, so the url and button settings
            // reach it unchanged.
            this.webFragment = WebFragment.newInstance(new Bundle(this.getIntent().getExtras()));
            this.getSupportFragmentManager().beginTransaction().add(R.id.web_fragment_container, this.webFragment).commitAllowingStateLoss();
            this.webFragment.setUserVisibleHint(true);
        }

        this.updateTopView(this.findViewById(R.id.web_top_bar));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_webview;
    }

    public static void openWithButton(Context context, String url, String buttonType) {
        Intent intent = new Intent(context, CommWebViewActivity.class);
        intent.putExtra("url", url);
        // An empty or null button type is stored as "none", which keeps both top bar controls
        // hidden; a null would otherwise show an empty text button.
        if (TextUtils.isEmpty(buttonType)) {
            intent.putExtra("button_type", "none");
        } else {
            intent.putExtra("button_type", buttonType);
        }

        context.startActivity(intent);
    }

    /**
     * Unlike openWithButton, a null buttonType is stored as is, which leads to the text-button
     * branch with button_url as its target.
     */
    public static void openWithButtonAndUrl(Context context, String url, String buttonType, String buttonUrl) {
        Intent intent = new Intent(context, CommWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("button_type", buttonType);
        intent.putExtra("button_url", buttonUrl);
        context.startActivity(intent);
    }

    /**
     * The base class broadcasts refresh_path when this activity is destroyed.
     */
    public static void openWithRefresh(Context context, String url, String refreshPath) {
        Intent intent = new Intent(context, CommWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("button_type", "none");
        intent.putExtra("refresh_path", refreshPath);
        context.startActivity(intent);
    }

    public static void openForResult(Activity activity, String url, String buttonType, int requestCode) {
        Intent intent = new Intent(activity, CommWebViewActivity.class);
        intent.putExtra("url", url);
        if (TextUtils.isEmpty(buttonType)) {
            intent.putExtra("button_type", "none");
        } else {
            intent.putExtra("button_type", buttonType);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a null refresh path, so nothing is broadcast when the page closes.
     */
    public static void openFromActivity(Activity activity, String url) {
        openAfterLogin(activity, url, (String)null);
    }

    /**
     * The url is expanded with UrlConfig.buildUrl only once login succeeds. When not logged in,
     * the login screen opens and this code does not open the page afterwards.
     */
    public static void openAfterLogin(final Activity activity, final String url, final String refreshPath) {
        AccountManager.getInstance().requireLogin(activity, new AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn() {
                String fullUrl = UrlConfig.buildUrl(url);
                CommWebViewActivity.openWithRefresh(activity, fullUrl, refreshPath);
            }

            @Override
            public void onNotLoggedIn(boolean flag) {
                LoginActivity.start(activity);
            }
        });
    }

    public static void openWithExtras(Activity activity, String url, int requestCode, Bundle extras) {
        openWhenLoggedIn(activity, url, requestCode, extras, false);
    }

    /**
     * The page_charge extra turns off the base class's window background change. Caller extras are
     * added last, so they overwrite any same-named keys set above, including url.
     */
    public static void openWhenLoggedIn(final Activity activity, final String url, final int requestCode, final Bundle extras, final boolean refreshUserInfo) {
        AccountManager.getInstance().requireLogin(activity, new AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(activity, CommWebViewActivity.class);
                intent.putExtra("url", UrlConfig.buildUrl(url));
                intent.putExtra("page_charge", "true");
                intent.putExtra("button_type", "none");
                intent.putExtra("key_refresh_user_info", refreshUserInfo);
                if (null != extras) {
                    intent.putExtras(extras);
                }

                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public static void start(Context context, String url) {
        open(context, url);
    }

    public static void open(Context context, String url, String buttonType) {
        openWithButton(context, url, buttonType);
    }

    public static void start(Context context, String url, String buttonType) {
        openWithButton(context, url, buttonType);
    }

    public static void start(Context context, String url, String buttonType, String buttonUrl) {
        openWithButtonAndUrl(context, url, buttonType, buttonUrl);
    }

    public static void start(Activity activity, String url, String buttonType, int requestCode) {
        openForResult(activity, url, buttonType, requestCode);
    }

    public static void openPage(Context context, String url, String buttonType, String buttonUrl) {
        openWithButtonAndUrl(context, url, buttonType, buttonUrl);
    }

    public static void startWithExtras(Activity activity, String url, String buttonType, String buttonUrl) {
        openWithButtonAndUrl(activity, url, buttonType, buttonUrl);
    }
}
