/*
 * Fragment that hosts a BaseWebView and keeps it in step with app-wide events. onViewCreated
 * destroys any previous web view, binds the new one, creates a share-callback receiver and a
 * refresh receiver for it, registers both with LocalBroadcastManager and wires a WebViewHelper;
 * loadData then applies cookie settings from the arguments and loads the formatted url. Refresh
 * broadcasts go through the static refreshUrl and reloadIfMatches, share results through a token
 * match on the web view's hash code, and onResume reloads pages under certain paths. The share
 * receiver is released in onDestroyView, the refresh receiver in onDestroy.
 */
package com.baidu.shucheng.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.baidu.shucheng.ui.main.BaseWebFragment;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng.ui.view.webview.CookieSyncHelper;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import cn.bd.service.bdsys.SystemInfo;
import lib.core.base.net.url.UrlConfig;
import lib.core.base.net.url.UrlFormatter;
import lib.core.base.net.url.UrlPaths;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebFragment extends BaseWebFragment {

    protected BaseWebView webView;

    protected WebViewHelper webHelper;

    private LinearLayout loadingLayout;

    protected RefreshGroup refreshGroup;


    /**
     * Both receivers are recreated for each new view and hold the web view only weakly.
     */
    private BroadcastReceiver shareReceiver;
    private BroadcastReceiver refreshReceiver;


    /**
     * Prefers the title view in the parent fragment's layout and falls back to this fragment's own
     * root, which onCreateView assigns.
     */
    private TextView findTitleView() {
        TextView title = null;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            View view = parentFragment.getView();
            if (view != null) {
                title = (TextView) view.findViewById(R.id.title);
            }
        }
        if (title == null) {
            title = (TextView) rootView.findViewById(R.id.title);
        }
        return title;
    }

    /**
     * A GONE vertical layout filling the refresh group with a centered square spinner,
     * web_loading_progress_size on each side.
     */
    private void initLoadingView() {
        loadingLayout = new LinearLayout(getActivity());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        refreshGroup.addView(loadingLayout, lp);

        ProgressBar progressBar = new ProgressBar(getActivity());
        Drawable progressDrawable = getResources().getDrawable(R.drawable.book_store_more_loading);
        progressBar.setIndeterminateDrawable(progressDrawable);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.height = llp.width = getResources().getDimensionPixelSize(R.dimen.web_loading_progress_size);
        llp.gravity = Gravity.CENTER;
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(progressBar, llp);

        loadingLayout.setVisibility(View.GONE);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.baidu.wx.refresh.by.url");
        filter.addAction("action.baidu.wx.refresh.by.path");
        // Both refresh actions share one receiver, which tells them apart by intent action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void registerShareReceiver() {
        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction("action_notify_cb_server");
        // Registered on the application context; onDestroyView unregisters it through the same
        // context.
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).registerReceiver(
                shareReceiver, shareFilter);
    }


    /**
     * 针对特殊页面的重新加载
     */
    private void reloadIfSpecialPath() {
        if (webView == null) {
            return;
        }
        String currentUrl = webView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        int pathStart = currentUrl.indexOf("/", currentUrl.indexOf("//") + 2);
        if (pathStart == -1) {
            return;
        }
        String path = currentUrl.substring(pathStart);
        if (path.startsWith(UrlPaths.RELOAD_PATH)) {
            webView.reload();
            return;
        }
        if (path.startsWith("/user/sign")) {
            webView.reload();
            return;
        }
        if (path.startsWith("/profile/account")) {
            webView.reload();
            return;
        }
    }

    private static void reloadIfMatches(BaseWebView webview, String path) {

        String currentUrl = webview.getUrl();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(currentUrl)) {
            return;
        }
        // The query is dropped before matching: current a/book/detail?id=1 with path /book becomes
        // a/book/detail, which contains /book, so the page reloads.
        if (currentUrl.contains("?")) {
            currentUrl = currentUrl.split("\\?")[0];
        }
        //如果当前url中包含该path
        if (currentUrl.contains(path)) {
            webview.reload();
        }
    }

    public BaseWebView getWebView() {
        return webView;
    }

    boolean handleBackPress() {
        Utils.hideSoftInput(getActivity());
        // On a comment page whose length check is still pending, the back press asks the page's
        // JavaScript to run the check instead of leaving, and the key counts as handled.
        if (webView.getUrl() != null && webView.getUrl().contains(UrlConfig.getCommentUrl())
                && webView.needsLengthCheck() && !webView.isLengthChecked()) {
            webView.loadUrl("javascript:$.WX.nativeCallback({\"handleId\":\"comment:lengthCheck\"})");
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept for findTitleView's fallback lookup.
        return rootView = inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onDestroy() {
        try {
            Logger.debug("destroy");
            // Unregistering is wrapped so a failure here still lets the web view teardown and
            // super.onDestroy run.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (webView != null) {
            // Clearing the client and stopping the load first keeps client callbacks from arriving
            // while the view is detached and destroyed.
            webView.setWebViewClient(null);
            webView.stopLoading();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext)
                .unregisterReceiver(shareReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages under the reload path, /user/sign or /profile/account are reloaded whenever the
        // fragment resumes.
        reloadIfSpecialPath();
        try {
            // WebView.onResume is reached by reflection; any failure, including a null webView, is
            // caught and printed.
            Class c = Class.forName("android.webkit.WebView");
            Method method = c.getMethod("onResume", (Class[]) null);
            method.invoke(webView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshGroup = (RefreshGroup) view.findViewById(R.id.web_content_group);
        View topView = view.findViewById(R.id.top_layout);

        // A web view left from an earlier view of this fragment is torn down before the one from
        // the new layout replaces it.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.stopLoading();
            if (webView.getParent() != null) {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        webView = (BaseWebView) view.findViewById(R.id.common_web);
        shareReceiver = new ShareCallbackReceiver(webView);
        registerShareReceiver();

        // The old refresh receiver is unregistered before a new one is bound to the new web view,
        // so only one stays registered.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshReceiver(webView);

        initLoadingView();
        webHelper = new WebViewHelper(webView, findTitleView(), refreshGroup, loadingLayout, topView);
        webHelper.init();

        // getArguments must not be null here; newInstance sets it.
        Bundle params = getArguments();

        registerRefreshReceiver();

        // need_refresh defaults to true; only an explicit false changes the refresh group's mode.
        boolean needRefresh = params.getBoolean("need_refresh", true);
        webView.setTag(R.id.tag,
                params.getBoolean("key_refresh_user_info", false));
        if (!needRefresh) {
            refreshGroup.setMode(0);
        }

        // The base call comes last, once the web view, receivers and helper are set up.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
        // dataLoaded is set whenever canLoadData passes, even if no arguments or url led to a
        // load.
        if (canLoadData()) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String url = UrlFormatter.format(bundle.getString("url"));
                if (!TextUtils.isEmpty(url)) {
                    HashMap<String, String> cookieParam = (HashMap<String, String>) bundle.getSerializable("cookie_param");
                    // Cookies go into the cookie store before loadPage, so the first request can
                    // carry them.
                    setCookies(cookieParam);
                    webView.loadPage(url, true);
                }
            }
            dataLoaded = true;
        }
    }

    /**
     * cookie_param supplies domain, path and value; domain plus path form the cookie URL. The
     * value is split on '&' into name=value parts, each set as its own cookie with the value
     * url-encoded: a=1&b&c=x y sets a=1, b= and c= plus the encoded x y. A part with more than one
     * '=' is stored with an empty value. CookieSyncHelper is initialised before and synced after
     * the writes.
     */
    public void setCookies(HashMap<String, String> cookieParam) {
        if (cookieParam != null) {
            String url = cookieParam.get("domain") +
                    cookieParam.get("path");
            String value = cookieParam.get("value");

            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(value)) {
                CookieSyncHelper.init(ApplicationInit.baseContext);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                String[] temp = value.split("&");
                String cookieValue = "";
                for (int i = 0; i < temp.length; i++) {
                    String[] tempWithKey = temp[i].split("=");
                    if (2 == tempWithKey.length) {
                        try {
                            cookieValue = tempWithKey[0] + "=" + Utils.urlEncode(tempWithKey[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        cookieValue = tempWithKey[0] + "=";
                    }
                    cookieManager.setCookie(url, cookieValue);
                }
                CookieSyncHelper.getInstance().sync();
            }
        }
    }

    /**
     * Matches the web view's current URL against targetUrl and posts the work to the view's queue.
     * With a query in targetUrl, a current URL starting with its part before '?', or the same URL,
     * gets targetUrl loaded as is, and needReload and clearHistory are ignored. Without a query, a
     * prefix or same-URL match either reloads (needReload) or loads a rebuilt URL.
     */
    public static void refreshUrl(final BaseWebView webView, final String targetUrl, final boolean needReload, final boolean clearHistory) {

        if(webView == null) {
            return;
        }

        // Read once here; the posted rebuild uses this value even if the page changes before it
        // runs.
        final String url = webView.getUrl();
        if (!TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(url)) {
            if (targetUrl.contains("?")) {
                if (url.startsWith(targetUrl.substring(0, targetUrl.indexOf("?"))) || Utils.isSameUrl(url, targetUrl)) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(targetUrl);
                        }
                    });
                }
            } else if (url.startsWith(targetUrl) || Utils.isSameUrl(url, targetUrl)) {
                if (needReload) {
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
                            String params;
                            String theUrl = targetUrl;
                            // targetUrl gets every common parameter appended, then each parameter
                            // of the current URL whose key= is not already in it. If the common
                            // params parse to a=1 and the current URL's to tab=2 and a=5, target
                            // x/shelf becomes x/shelf?a=1&tab=2.
                            params = SystemInfo.getCommonParams(ApplicationInit.baseContext);
                            Map<String, String> uriParams = Utils.parseUrlParams(params);
                            Set<String> uriKeys = uriParams.keySet();
                            for (String key : uriKeys) {
                                String paramEntity = key + "=" + uriParams.get(key);
                                if (!theUrl.contains("?")) {
                                    theUrl = theUrl + "?" + paramEntity;
                                } else {
                                    theUrl = theUrl + "&" + paramEntity;
                                }
                            }

                            uriParams = Utils.parseUrlParams(url);
                            uriKeys = uriParams.keySet();
                            for (String key : uriKeys) {
                                if (!theUrl.contains("?" + key + "=") && !theUrl.contains("&" + key + "=")) {
                                    String paramEntity = key + "=" + uriParams.get(key);
                                    if (!theUrl.contains("?")) {
                                        theUrl = theUrl + "?" + paramEntity;
                                    } else {
                                        theUrl = theUrl + "&" + paramEntity;
                                    }
                                }
                            }

                            if (clearHistory) {
                                webView.loadPage(theUrl, true);
                            } else {
                                webView.loadUrl(theUrl);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBackPress()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The bundle becomes the arguments that onViewCreated and loadData read; it must not be null.
     */
    public static WebFragment newInstance(Bundle bundle) {
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }


    /**
     * 刷新指定页面的广播
     */
    static class RefreshReceiver extends BroadcastReceiver {

        /**
         * A weak reference lets the web view be collected even while the receiver stays
         * registered.
         */
        private WeakReference<BaseWebView> webRef;

        RefreshReceiver(BaseWebView webView) {
            this.webRef = new WeakReference<>(webView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webRef == null) {
                return;
            }
            BaseWebView webView = webRef.get();
            if (webView == null) {
                return;
            }
            // The url extra is a full URL for the by-url action and a path fragment for the
            // by-path action; getExtras must be non-null.
            String url = intent.getExtras().getString("url");
            if ("action.baidu.wx.refresh.by.url".equals(intent.getAction())) {
                Logger.debug("onReceive");
                refreshUrl(webView, url, intent.getBooleanExtra("key_reload", false),
                        intent.getBooleanExtra("clear_history", false));
            } else if ("action.baidu.wx.refresh.by.path".equals(intent.getAction())) {
                reloadIfMatches(webView, url);
            }
        }
    }

    static class ShareCallbackReceiver extends BroadcastReceiver {

        private WeakReference<BaseWebView> webRef;

        ShareCallbackReceiver(BaseWebView webView) {
            this.webRef = new WeakReference<>(webView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (webRef == null) {
                return;
            }
            BaseWebView webView = webRef.get();
            if (webView == null) {
                return;
            }
            String token = intent.getStringExtra("key_token");
            // Only broadcasts whose key_token equals this web view's hash code as a string are
            // handled; others are dropped.
            if (!TextUtils.equals(String.valueOf(webView.hashCode()), token)) {
                return;
            }
            boolean cbNative = intent.getBooleanExtra("key_cb_native", false);
            String handleId = intent.getStringExtra("key_handle_id");
            boolean cbServer = intent.getBooleanExtra("key_cb_server", false);
            final String cbOpKey = intent.getStringExtra("key_cb_op_key");
            boolean hasOpKey = !TextUtils.isEmpty(cbOpKey);

            // The page's native callback needs both a handle id and an op key.
            if (cbNative && !TextUtils.isEmpty(handleId) && hasOpKey) {
                String js = "$.WX.nativeCallback({\"handleId\":\"" + handleId + "\", \"cbOpkey\":\"" + cbOpKey + "\"})";
                webView.loadUrl("javascript:" + js);
            }

            // With cbServer and an op key, the server call runs off the main thread and toasts its
            // message, or share_mis when there is none; in every other case share_mis is toasted
            // at once, even after a native callback.
            if (cbServer && hasOpKey) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        ShareResultEntity data = NdDataHelper.shareCbServer(cbOpKey);

                        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                            ToastUtil.show(data.getMessage());
                        } else {
                            ToastUtil.show(R.string.share_mis);
                        }
                    }
                });
            } else {
                ToastUtil.show(R.string.share_mis);
            }
        }
    }

}
