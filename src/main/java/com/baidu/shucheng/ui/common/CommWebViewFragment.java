/*
 * Shows a web page inside a lazily loaded fragment. The view is inflated and wired to
 * WebViewHelper together with a pull-to-refresh group, a loading spinner and an error view; later,
 * loadData writes any cookies from the "cookie_param" argument and then opens the "url" argument.
 * Two local broadcast receivers hold the web view weakly: one answers share callbacks through page
 * script or a server request, the other reloads or rewrites the page when a broadcast URL or path
 * matches it. Receivers are registered in onViewCreated, unregistered in onDestroyView and
 * onDestroy, and the web view is destroyed with the view.
 */
package com.baidu.shucheng.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.netprotocol.NdDataHelper;
import com.baidu.netprotocol.ShareResultEntity;
import com.baidu.shucheng.net.api.ApiPaths;
import com.baidu.shucheng.net.url.ServerConfig;
import com.nd.android.pandareader.common.UrlHelper;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng.ui.view.webview.CookieSyncHelper;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import cn.bd.service.bdsys.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CommWebViewFragment extends LazyBaseFragment {

    /**
     * The page host; both receivers reach it only through weak references, so it is the single
     * strong owner.
     */
    private BaseWebView webView;

    /**
     * Registered through the application-context LocalBroadcastManager, and unregistered with that
     * same context in onDestroy.
     */
    private BroadcastReceiver callbackReceiver;

    /**
     * Registered with the activity's LocalBroadcastManager and unregistered in onDestroyView, so
     * it lives exactly as long as the view.
     */
    private BroadcastReceiver refreshReceiver;

    private RefreshGroup refreshGroup;

    /**
     * Built in code by initLoadingView rather than inflated, and handed to WebViewHelper.
     */
    private LinearLayout loadingContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_comm_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshGroup = view.findViewById(R.id.book_store_pulllayout);
        View errorView = view.findViewById(R.id.book_store_errorview);

        webView = view.findViewById(R.id.book_store_webview);
        // If the view is recreated while the fragment survives, onDestroy has not run, so the old
        // receiver is removed here to keep a single callback receiver per fragment.
        if (callbackReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationInit.appContext).unregisterReceiver(callbackReceiver);
        }
        callbackReceiver = new WebViewCallbackReceiver(webView);
        registerCallbackReceiver();

        FragmentActivity activity = getActivity();
        refreshReceiver = new WebViewRefreshReceiver(webView);
        // Must run after refreshGroup is found and before WebViewHelper is built, since the helper
        // receives loadingContainer.
        initLoadingView();
        WebViewHelper webViewHelper = new WebViewHelper(webView,
                (TextView) activity.findViewById(android.support.compat.R.id.title),
                refreshGroup, loadingContainer, errorView);
        webViewHelper.setup();
        Bundle arguments = getArguments();
        registerRefreshReceiver();
        // The fragment needs arguments here, as newInstance provides; a missing key counts as
        // true, so only an explicit false changes the refresh group's mode.
        boolean needRefresh = arguments.getBoolean("need_refresh", true);

        // Stores the key_refresh_user_info flag, defaulting to false, on the web view under
        // R.id.tag for code that reads that tag.
        webView.setTag(R.id.tag, arguments.getBoolean("key_refresh_user_info", false));
        if (!needRefresh) {
            refreshGroup.setMode(0);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    private void registerCallbackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_notify_cb_server");
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).registerReceiver(callbackReceiver, filter);
    }

    @Override
    protected void loadData() {
        // dataLoaded becomes true even when the bundle or URL is missing, so an absent URL is not
        // retried on a later call.
        if (shouldLoad()) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String url = UrlHelper.buildUrl(bundle.getString("url"));
                // An empty built URL skips both the cookies and the load.
                if (!TextUtils.isEmpty(url)) {
                    HashMap<String, String> cookies = (HashMap<String, String>) bundle.getSerializable("cookie_param");
                    // Cookies are written before loadPage so the first request already carries
                    // them.
                    setCookies(cookies);
                    webView.loadPage(url, true);
                }
            }
            dataLoaded = true;
        }
    }

    /**
     * Reads the keys "domain", "path" and "value"; value is an &-separated list of name=value
     * pairs, each set as its own cookie on domain+path with its value URL-encoded as UTF-8.
     * Example: domain "a.com", path "/x", value "uid=1 2&t" gives cookies "uid=1+2" and "t=" on
     * "a.com/x".
     */
    public void setCookies(HashMap<String, String> cookies) {
        if (cookies != null) {
            String urlPath = cookies.get("domain") + cookies.get("path");
            String cookieValue = cookies.get("value");
            if (!TextUtils.isEmpty(urlPath) && !TextUtils.isEmpty(cookieValue)) {
                CookieSyncHelper.init(ApplicationInit.appContext);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                String[] values = cookieValue.split("&");
                String value = "";
                for (int i = 0; i < values.length; i++) {
                    // Limit 2 keeps any further '=' inside the value: "a=b=c" becomes name "a" and
                    // value "b=c", encoded as "b%3Dc".
                    String[] split = values[i].split("=", 2);
                    if (split.length == 2) {
                        try {
                            value = split[0] + "=" + java.net.URLEncoder.encode(split[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        value = split[0] + "=";
                    }
                    cookieManager.setCookie(urlPath, value);
                }
                // One sync after every pair has been set.
                CookieSyncHelper.getInstance().sync();
            }
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.baidu.wx.refresh.by.url");
        filter.addAction("action.baidu.wx.refresh.by.path");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver, filter);
    }

    /**
     * Compares a broadcast path with the current URL. A path with a query is loaded as given when
     * the URL starts with the path's part before '?' or UrlUtil reports the same URL. A path
     * without a query that matches either reloads or, when reload is false, is rebuilt with the
     * common params and the current URL's params. Nothing happens when either string is empty.
     */
    public static void refreshWebView(final BaseWebView webView, final String path, boolean reload, final boolean removeHistory) {
        if (webView != null) {
            final String url = webView.getUrl();
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)) {
                if (path.contains("?")) {
                    if (url.startsWith(path.substring(0, path.indexOf("?"))) || UrlUtil.isSameUrl(url, path)) {
                        // Each action is posted to the web view's queue rather than run inside the
                        // broadcast callback.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(path);
                            }
                        });
                    }
                } else if (url.startsWith(path) || UrlUtil.isSameUrl(url, path)) {       // url包含要刷新的url
                    if (reload) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.reload();
                            }
                        });
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String targetUrl = path;
                                // Common params go on first, so they win over same-named params of
                                // the current URL, which the next loop skips.
                                Map<String, String> commonParams = UrlUtil.parseParams(SystemInfo.getCommonParams(ApplicationInit.appContext));   // use common params
                                Set<String> keySet = commonParams.keySet();
                                for (String key : keySet) {
                                    String param = key + "=" + commonParams.get(key);
                                    if (!targetUrl.contains("?")) targetUrl += ("?" + param);
                                    else targetUrl += ("&" + param);
                                }
                                // curr params
                                Map<String, String> params = UrlUtil.parseParams(url);
                                keySet = params.keySet();
                                for (String key : keySet) {
                                    // Matching on "?key=" or "&key=" avoids adding a name that is
                                    // already present, without matching a key that only ends with
                                    // this name.
                                    if (targetUrl.contains("?" + key + "=")
                                            || targetUrl.contains("&" + key + "=")) {
                                        continue;
                                    }
                                    String param = key + "=" + params.get(key);
                                    if (!targetUrl.contains("?")) {
                                        targetUrl += ("?" + param);
                                    } else {
                                        targetUrl += ("&" + param);
                                    }
                                }
                                // With removeHistory it uses loadPage with true, the same call
                                // loadData uses for the first page; otherwise it does a plain
                                // loadUrl.
                                if (removeHistory) {
                                    webView.loadPage(targetUrl, true);
                                } else {
                                    webView.loadUrl(targetUrl);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static void refreshByPath(BaseWebView webView, String receivedPath) {
        String webUrl = webView.getUrl();
        if (!TextUtils.isEmpty(receivedPath) && !TextUtils.isEmpty(webUrl)) {
            if (webUrl.contains("?")) webUrl = webUrl.split("\\?")[0];
            if (webUrl.contains(receivedPath)) {
                webView.reload();
            }
        }
    }

    /**
     * A centered spinner filling the refresh group; it starts GONE.
     */
    private void initLoadingView() {
        loadingContainer = new LinearLayout(getActivity());
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.CENTER;
        refreshGroup.addView(loadingContainer, frameParams);
        ProgressBar loadingImage = new ProgressBar(getActivity());
        loadingImage.setIndeterminateDrawable(getResources().getDrawable(com.nd.android.pandareader.R.drawable.common_loading_drawable));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dimension = getResources().getDimensionPixelSize(com.nd.android.pandareader.R.dimen.common_loading_width);
        // Both sides take common_loading_width, so the spinner is square.
        layoutParams.height = layoutParams.width = dimension;
        layoutParams.gravity = Gravity.CENTER;
        loadingContainer.setGravity(Gravity.CENTER);
        loadingContainer.addView(loadingImage, layoutParams);
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true, consuming the key, only when resetLoadState handled it inside the
            // page.
            if (resetLoadState()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the soft keyboard in every case, then picks one path. On the comment page while
     * editing with an unchecked length, it asks the page script for its length check instead of
     * leaving. Otherwise it steps back in history if possible, and returns false only when neither
     * applies, so the caller goes on with normal back handling.
     */
    boolean resetLoadState() {
        boolean onBackTriggerFinish = true;

        UrlUtil.hideSoftInput(getActivity());
        if (webView.getUrl() != null && webView.getUrl().contains(ServerConfig.getCommentUrl()) && webView.isEditing() && !webView.isEditChecked()) {
            webView.loadUrl("javascript:$.WX.nativeCallback({\"handleId\":\"comment:lengthCheck\"})");
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackTriggerFinish = false;
        }
        return onBackTriggerFinish;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the web view is resumed, so account or sign pages are reloaded when the user
        // returns.
        reloadIfSignPath();
        try {
            // Calls WebView.onResume by reflection; any failure is only printed and resume
            // continues.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadIfSignPath() {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                int pathStartIndex = url.indexOf("/", url.indexOf("//") + 2);
                if (pathStartIndex != -1) {
                    String path = url.substring(pathStartIndex);
                    if (path.startsWith(ApiPaths.accountPath)) {
                        webView.reload();
                    } else if (path.startsWith("/user/sign")) {
                        webView.reload();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same application context as the registration in onViewCreated.
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).unregisterReceiver(callbackReceiver);
    }

    @Override
    public void onDestroyView() {
        // Any failure while unregistering is only printed, so the web view teardown below still
        // runs.
        try {
            LogUtil.log("destroy");
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The client is cleared and loading stopped first, then the view is detached from its
        // parent before destroy; the cast assumes it still has a parent.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * The bundle supplies "url", "cookie_param", "need_refresh" and "key_refresh_user_info".
     */
    public static CommWebViewFragment newInstance(Bundle bundle) {
        CommWebViewFragment commWebViewFragment = new CommWebViewFragment();
        commWebViewFragment.setArguments(bundle);
        return commWebViewFragment;
    }

    /**
     * Holds the web view weakly, so a registered receiver does not keep a destroyed page alive.
     */
    static class WebViewCallbackReceiver extends BroadcastReceiver {

        private WeakReference<BaseWebView> webViewRef;

        WebViewCallbackReceiver(BaseWebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webViewRef == null) return;
            BaseWebView webView = webViewRef.get();
            if (webView == null) return;
            // only handle broadcasts addressed to this web view
            String tokenKey = String.valueOf(webView.hashCode());
            // The sender must put the target web view's hashCode, as a string, into key_token; any
            // other value is ignored.
            if (!TextUtils.equals(tokenKey, intent.getStringExtra("key_token"))) {
                return;
            }
            boolean isCbNative = intent.getBooleanExtra("key_cb_native", false);
            String handleId = intent.getStringExtra("key_handle_id");
            boolean isCbServer = intent.getBooleanExtra("key_cb_server", false);
            final String cbOpKey = intent.getStringExtra("key_cb_op_key");
            boolean hasCbOpKey = !TextUtils.isEmpty(cbOpKey);
            // Needs the native flag, a handle id and an op key. Example: handleId "h1" and cbOpKey
            // "k2" load javascript:$.WX.nativeCallback({"handleId":"h1", "cbOpkey":"k2"}).
            if (isCbNative && !TextUtils.isEmpty(handleId) && hasCbOpKey) {     // callback to web
                String js = "$.WX.nativeCallback({\"handleId\":\"" + handleId + "\", \"cbOpkey\":\"" + cbOpKey + "\"})";
                webView.loadUrl("javascript:" + js);
            }
            // The server call runs on TaskExecutor and shows the server message, or the default
            // success text when it is empty. Every other matching broadcast shows the success
            // toast at once, even when no callback was made.
            if (isCbServer && hasCbOpKey) {    // callback to server
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ShareResultEntity shareResultEntity = NdDataHelper.shareCbServer(cbOpKey);
                        if (shareResultEntity != null && !TextUtils.isEmpty(shareResultEntity.getMessage())) {
                            ToastUtil.show(shareResultEntity.getMessage());
                        } else {
                            ToastUtil.show(R.string.share_success);
                        }
                    }
                });
            } else {
                ToastUtil.show(R.string.share_success);
            }
        }
    }

    /**
     * Dispatches on the action; both actions read the target from the "url" extra.
     */
    static class WebViewRefreshReceiver extends BroadcastReceiver {
        private WeakReference<BaseWebView> webViewRef;

        WebViewRefreshReceiver(BaseWebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webViewRef != null) {
                BaseWebView webView = webViewRef.get();
                if (webView != null) {
                    // The intent must carry extras, since the bundle is read without a check.
                    Bundle bundle = intent.getExtras();
                    String path = bundle.getString("url");
                    if ("action.baidu.wx.refresh.by.url".equals(intent.getAction())) {
                        LogUtil.log("onReceive");
                        refreshWebView(webView, path, intent.getBooleanExtra("key_reload", false),
                                intent.getBooleanExtra("clear_history", false));
                    } else if ("action.baidu.wx.refresh.by.path".equals(intent.getAction())){
                        refreshByPath(webView, path);
                    }
                }
            }
        }
    }

}
