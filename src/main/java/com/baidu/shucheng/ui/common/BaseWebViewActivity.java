/*
 * Base activity that hosts a web page fragment under a top bar whose back, share and action
 * controls talk to the page through JavaScript nativeCallback calls. The page can register a
 * pending handle id for its current URL. The back button or back key then sends that id to the
 * page instead of leaving, and sliding back stays disabled while the id is pending. Subclasses
 * supply the layout, the fragment and a reload routine. The class also routes QQ and Weibo
 * authorization results, publishes share outcomes as local broadcasts, and broadcasts a refresh
 * path when destroyed.
 */
package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.share.qq.ShareAuthHelper;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.SearchActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.nd.android.pandareaderlib.util.DebugLog;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebViewActivity extends SlidingBackActivity {

    /**
     * Holds pending handle ids keyed by the page URL that was current when setHandleId ran. A page
     * only gets its callback if the web view still shows that same URL at back time.
     */
    private Map<String, String> handleIdByUrl = new HashMap<String, String>();
    // 保证同一个页面只会被更新一次
    private boolean canUpdateButton = true;

    protected abstract WebFragment getWebFragment();

    /**
     * Returns null both when the subclass has no fragment yet and when the fragment gives no web
     * view, so every caller here checks for null.
     */
    public BaseWebView getBaseWebView() {
        if (getWebFragment() != null) {
            return getWebFragment().getWebView();
        }
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract void reloadFromIntent();

    /**
     * With this default of true, the guards in showShareButton and showTopBarAction never return
     * early. Returning false lets them stop once canUpdateButton has been cleared.
     */
    public boolean isButtonAllowed() {
        return true;
    }

    private String getCurrentUrl() {
        BaseWebView webView = getBaseWebView();
        return webView == null ? null : webView.getUrl();
    }

    /**
     * Runs on every resume, so a caller that used startActivityForResult gets RESULT_OK with this
     * activity's launch intent regardless of what happened on the page.
     */
    private void setResultOk(){
        setResult(RESULT_OK,getIntent());
    }
    /**
     * 调用dispatch后表示处理掉此次返回事件,调用方不要再次处理finish
     *
     * @return    调用dispatch后表示处理掉此次返回事件,比如要清掉某个依赖的handleId,调用方不要再次处理finish
     */
    private boolean dispatchPendingCallback() {
        final String url = getCurrentUrl();
        BaseWebView webView = getBaseWebView();
        if (webView != null && !TextUtils.isEmpty(url)) {
            // Nothing is sent when the web view is gone, the URL is empty or no id is stored for
            // that URL; the caller then handles back itself.
            String handleId = handleIdByUrl.get(url);
            if (!TextUtils.isEmpty(handleId)) {
                // The stored id is sent to the page, but the entry stays in the map here, so
                // callers follow a true result with clearHandleId.
                webView.loadUrl("javascript:$.WX.nativeCallback({\"handleId\":\"" + handleId + "\"})");
                return true;
            }
        }
        return false;
    }

    /**
     * Must run while the web view still shows the URL the id was stored under; otherwise the entry
     * stays in the map and sliding back stays disabled.
     */
    protected void clearHandleId() {
        String url = getCurrentUrl();
        if (!TextUtils.isEmpty(url)) {
            // 恢复侧拉返回
            setSlidingEnable(true);
            handleIdByUrl.remove(url);
        }
    }

    /**
     * A later call for the same URL replaces the earlier id. With no current URL the id is dropped
     * and sliding back is left as it was.
     */
    public void setHandleId(String handleId) {
        String url = getCurrentUrl();
        if (!TextUtils.isEmpty(url)) {
            // 禁用侧拉返回
            setSlidingEnable(false);
            handleIdByUrl.put(url, handleId);
        }
    }

    private void sendRefreshBroadcast() {
        // Nothing is sent when the launch intent has no refresh_path; otherwise the path goes out
        // as the url extra of a local broadcast.
        String bindRefreshPath = getIntent().getStringExtra("refresh_path");
        if (!TextUtils.isEmpty(bindRefreshPath)) {
            Intent refreshIntent = new Intent("action.baidu.wx.refresh.by.path");
            refreshIntent.putExtra("url", bindRefreshPath);
            LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
        }
    }

    protected void initTopBar() {
        // A missing button_type extra is null, which matches none of "none", "close" or "search".
        // It therefore falls to the last branch, which shows the text view with a null label.
        String name = getIntent().getStringExtra("button_type");
        final ImageButton shareImageButton = (ImageButton) findViewById(R.id.web_top_button);
        final TextView actionTextView = (TextView) findViewById(R.id.web_top_text);
        // Both controls start hidden, so only the branch chosen below makes one of them visible.
        shareImageButton.setVisibility(View.INVISIBLE);
        actionTextView.setVisibility(View.INVISIBLE);
        if (!"none".equals(name)) {
            if ("close".equals(name)) {
                shareImageButton.setVisibility(View.VISIBLE);
                shareImageButton.setImageResource(R.drawable.web_close);
                shareImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else if ("search".equals(name)) {
                shareImageButton.setVisibility(View.VISIBLE);
                shareImageButton.setImageResource(R.drawable.web_search);
                shareImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchActivity.start(BaseWebViewActivity.this, null);
                    }
                });
            } else {
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setText(name);
                actionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target is read from the launch intent at click time; an empty value
                        // makes the click do nothing.
                        String url = getIntent().getStringExtra("button_url");
                        if (!TextUtils.isEmpty(url)) {
                            CommWebViewActivity.open(BaseWebViewActivity.this, url);
                        }
                    }
                });
            }
        }
        View backImageButton = findViewById(R.id.web_back);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back order: a pending page callback wins, then the fragment's own back handling,
                // and the activity finishes only when neither takes the event.
                if (dispatchPendingCallback()){
                    clearHandleId();
                }else{
                    WebFragment webFragment = getWebFragment();
                    if (webFragment == null || !webFragment.handleBackPress()) {
                        finish();
                    }
                }
            }
        };
        backImageButton.setOnClickListener(onClickListener);
    }

    @Override
    public boolean needChangeWindowBg() {
        Intent intent = getIntent();
        // A non-empty page_charge extra, such as the one openWhenLoggedIn sets, turns the
        // background change off whatever the parent returns. A missing intent counts as having no
        // extra.
        boolean notValidated = intent != null ? TextUtils.isEmpty(intent.getStringExtra("page_charge")) : true;
        return super.needChangeWindowBg() && notValidated;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 10103 goes to the QQ SDK, which reports back through the
        // listener below.
        if (requestCode == 10103) {
            if (data == null) {
                // With no result data on API 23 and above, the page is relaunched from its url
                // extra when one exists and this instance closes. Below API 23 nothing happens. In
                // both cases the method returns, so the Weibo callback below is skipped.
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
                            reloadFromIntent();
                        }
                    }
                    finish();
                }
                return;
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // The share waiting on this authorization sits in a static field. On success
                    // it is reported and cleared; on error or cancel a toast shows and it is
                    // cleared, so it is never reported twice.
                    ShareInfo shareInfo = ShareAuthHelper.pendingShareInfo;
                    if (shareInfo != null) {
                        notifyShareResult(BaseWebViewActivity.this, shareInfo);
                        ShareAuthHelper.pendingShareInfo = null;
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtil.show(R.string.share_failed);
                    ShareAuthHelper.pendingShareInfo = null;
                }

                @Override
                public void onCancel() {
                    ToastUtil.show(R.string.share_cancelled);
                    ShareAuthHelper.pendingShareInfo = null;
                }

            });
        }

        // Every result reaches the Weibo handler whatever its request code, except a 10103 result
        // without data, which returned above.
        SsoHandler ssoHandler = WeiboShareHelper.ssoHandler;
        if (ssoHandler != null) {
            //SSO 授权回调
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered after super.onDestroy, so the registry
        // holds the activity for its whole lifecycle.
        ActivityRegistry.register(this);
        super.onCreate(savedInstanceState);
        Logger.error("" + this);
        setContentView(getLayoutId());
        mStatusBarSetter.apply();
        // Must follow setContentView, because initTopBar looks up the bar views in the inflated
        // layout and calls methods on them without null checks.
        initTopBar();
    }

    @Override
    protected void onDestroy() {
        // The Weibo handles are static; clearing them here keeps a later activity from receiving
        // results through this activity's handler.
        WeiboShareHelper.ssoHandler = null;
        WeiboShareHelper.shareClient = null;
        // Sent during destroy, so the page that asked for a refresh updates after this one closes.
        sendRefreshBroadcast();
        super.onDestroy();
        ActivityRegistry.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same pending-callback check as the on-screen back button. Only the back key
            // is intercepted; other keys go straight to the fragment.
            if (dispatchPendingCallback()) {
                clearHandleId();
                // 本次不再处理返回逻辑
                return true;
            }
        }
        WebFragment webFragment = getWebFragment();
        if (webFragment != null) {
            // The fragment may consume the key; only keys it rejects reach the default handling.
            if (webFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setResultOk();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * When showShareButton is false this does nothing, and a share button already shown is not
     * hidden.
     */
    public void showShareButton(boolean showShareButton, final BaseWebView webView) {
        if (!canUpdateButton && ! isButtonAllowed()) {
            return;
        }
        if (showShareButton) {
            // View work is posted to the UI thread, so this method can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ImageButton shareImageButton = (ImageButton) findViewById(R.id.web_top_button);
                    if (shareImageButton == null) {
                        return;
                    }
                    // The flag is cleared only once the button is found, so a layout without the
                    // bar leaves later updates allowed.
                    canUpdateButton = false;
                    shareImageButton.setVisibility(View.VISIBLE);
                    shareImageButton.setImageResource(R.drawable.web_share);
                    shareImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int hashCode = v.hashCode();
                            // Utils.isClickValid is given the view's hash and 500, and a click it
                            // rejects is dropped.
                            if (!Utils.isClickValid(hashCode, 500)) {
                                return;
                            }

                            if (webView == null) {
                                return;
                            }
                            // The page is sent the fixed id "action:share" through the same
                            // nativeCallback used for handle ids.
                            webView.loadUrl("javascript:$.WX.nativeCallback({\"handleId\":\"action:share\"})");
                        }
                    });
                }
            });
        }
    }

    public void showTopBarAction(final BaseWebView webView, final String type, final String text, String image,
                                 final String url, final String handleId) {
        if (!canUpdateButton && ! isButtonAllowed()) {
            return;
        }
        // Only the "action" and "url" types show anything; any other type returns without touching
        // the bar.
        final boolean isAction = "action".equals(type);
        final boolean isUrl = "url".equals(type);

        if (isAction || isUrl) {
            // An image takes precedence over text. When the image fails to load or is not a
            // BitmapDrawable, the text is not used as a fallback.
            if (!TextUtils.isEmpty(image)) {

                // The loader is given the main looper, and the callback below touches views
                // directly without posting to the UI thread.
                new ImageLoader(Looper.getMainLooper()).load(-1, null, image, 0, 0, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int code, Drawable drawable, String imageUrl) {
                        try {
                            if (DrawableUtils.isEmpty(drawable)) {
                                return;
                            }
                            TextView actionTextView = (TextView) findViewById(R.id.web_top_text);
                            actionTextView.setVisibility(View.INVISIBLE);

                            ImageButton shareImageButton = (ImageButton) findViewById(R.id.web_top_button);

                            if (drawable instanceof BitmapDrawable) {
                                BitmapDrawable bd = (BitmapDrawable) drawable;
                                Bitmap bitmap = bd.getBitmap();
                                if (bitmap != null) {
                                    canUpdateButton = false;
                                    // The icon is scaled without filtering to a fixed 18dp square,
                                    // for example 54x54 pixels at a density of 3.
                                    int wh = Utils.dipToPx(18.0F);
                                    final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, wh, wh, false);
                                    shareImageButton.setVisibility(View.VISIBLE);
                                    shareImageButton.setImageBitmap(scaleBitmap);
                                    shareImageButton.setOnClickListener(createActionClickListener(webView, handleId, url, type));
                                }
                            }

                        } catch(Exception e) {
                            // Any failure is only logged, and steps already done, such as hiding
                            // the text view, stay in effect.
                            DebugLog.error("" + e.getMessage());
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(text)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the image path, the flag here is cleared before the views are
                        // looked up, so it is cleared even if they are missing.
                        canUpdateButton = false;
                        ImageButton shareImageButton = (ImageButton) findViewById(R.id.web_top_button);
                        TextView actionTextView = (TextView) findViewById(R.id.web_top_text);
                        shareImageButton.setVisibility(View.INVISIBLE);
                        actionTextView.setVisibility(View.VISIBLE);
                        actionTextView.setText(text);
                        actionTextView.setOnClickListener(createActionClickListener(webView, handleId, url, type));
                    }
                });
            }
        }
    }

    private View.OnClickListener createActionClickListener(final BaseWebView webView, final String handleId,
                                                           final String url, final String type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hashCode = v.hashCode();
                if (!Utils.isClickValid(hashCode, 500)) {
                    return;
                }

                if ("url".equals(type) && !TextUtils.isEmpty(url)) {
                    String decodedUrl = Utils.decodeUrl(url);
                    if (decodedUrl.startsWith("pandareader://")) {
                        ModuleRouter.open(BaseWebViewActivity.this, decodedUrl);
                    } else {
                        if (TextUtils.isEmpty(decodedUrl)) {
                            ToastUtil.show(R.string.web_link_empty);
                            return;
                        }
                        if (decodedUrl.startsWith("http")) {
                            CommWebViewActivity.open(BaseWebViewActivity.this, decodedUrl);
                        } else {
                            CommWebViewActivity.open(BaseWebViewActivity.this, UrlBuilder.toFullUrl(decodedUrl));
                        }
                    }
                }
                // An "action" button only forwards its handle id to the page. Because type holds a
                // single value, at most one of the two branches runs.
                if ("action".equals(type) && !TextUtils.isEmpty(handleId)) {
                    if (webView != null) {
                        webView.loadUrl("javascript:$.WX.nativeCallback({\"handleId\":\"" + handleId + "\"})");
                    }
                }
            }
        };
    }

    /**
     * The op key is the short title with the platform appended: "abc" and share type 2 give
     * "abc&platform=2". An empty or null short title is passed on unchanged.
     */
    public static void notifyShareResult(Context context, ShareInfo shareInfo) {
        final String url = shareInfo.getShortTitle();
        String cbOpKey = url;
        if (!TextUtils.isEmpty(url)) {
            cbOpKey = url + "&platform=" + shareInfo.getShareType();
        }
        // The share fields go out under the broadcast's key names as they stand: url as key_token,
        // the sticky flag as key_cb_native, the summary as key_handle_id and the badge flag as
        // key_cb_server.
        sendNotifyBroadcast(context, shareInfo.getUrl(), shareInfo.isSticky(),
                shareInfo.getSummary(), shareInfo.isShowBadge(), cbOpKey);
    }

    private static void sendNotifyBroadcast(Context context, String key_token, boolean key_cb_native,
                                            String key_handle_id, boolean key_cb_server, String key_cb_op_key) {
        final String action = "action_notify_cb_server";
        final String identification = "key_handle_id";
        Intent serverBroadcast = new Intent(action);
        serverBroadcast.putExtra("key_token", key_token);
        serverBroadcast.putExtra("key_cb_native", key_cb_native);
        serverBroadcast.putExtra(identification, key_handle_id);
        serverBroadcast.putExtra("key_cb_server", key_cb_server);
        serverBroadcast.putExtra("key_cb_op_key", key_cb_op_key);
        // This is a local broadcast, so only receivers registered with LocalBroadcastManager in
        // this process get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(serverBroadcast);
    }
}
