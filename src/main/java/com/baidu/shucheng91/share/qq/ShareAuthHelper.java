package com.baidu.shucheng91.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ through its SDK: sign-in (authorize) and sharing. A sign-in ends in the login broadcast
 * "com.nd.android.pandareader.login" with platform 2 and status 1 (with token and open id),
 * 2 (failed) or 3 (cancelled).
 */
public class ShareAuthHelper {

    /** The QQ app id is not part of the code; the SDK stand-in does not need one. */
    private static final String APP_ID = "";

    /** The share waiting for its result from QQ. */
    public static ShareInfo pendingShareInfo;
    /** The sign-in waiting for its result from QQ. */
    public static IUiListener authCallback;

    private final Activity activity;
    private final Tencent tencent;

    private ShareAuthHelper(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
    }

    public static ShareAuthHelper create(Activity activity) {
        return new ShareAuthHelper(activity);
    }

    public static ShareAuthHelper getInstance(Activity activity) {
        return create(activity);
    }

    /** Whether QQ is installed. */
    public static boolean isAvailable(Context context) {
        return Tencent.createInstance(APP_ID, context).isQQInstalled(context);
    }

    public static boolean isAuthAvailable(Context context) {
        return isAvailable(context);
    }

    public void authorize() {
        authCallback = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                authCallback = null;
                Intent intent = loginIntent(1);
                if (response instanceof JSONObject) {
                    intent.putExtra("extra_token", ((JSONObject) response).optString("access_token"));
                    intent.putExtra("extra_open_id", ((JSONObject) response).optString("openid"));
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onError(UiError error) {
                authCallback = null;
                LocalBroadcastManager.getInstance(activity).sendBroadcast(loginIntent(2));
            }

            @Override
            public void onCancel() {
                authCallback = null;
                LocalBroadcastManager.getInstance(activity).sendBroadcast(loginIntent(3));
            }
        };
        tencent.login(activity, "all", authCallback);
    }

    private static Intent loginIntent(int status) {
        Intent intent = new Intent("com.nd.android.pandareader.login");
        intent.putExtra("extra_platform", 2);
        intent.putExtra("extra_status", status);
        return intent;
    }

    /** Shares to a QQ friend, or straight to QZone when toQzone is set. */
    public void share(ShareInfo info, boolean toQzone) {
        pendingShareInfo = info;
        Bundle params = new Bundle();
        // As ShareDialog2 fills a share: the link page is imageUrl, the icon is description.
        params.putString("title", info.getTitle());
        params.putString("summary", info.getShareText());
        params.putString("targetUrl", info.getImageUrl());
        params.putString("imageUrl", info.getDescription());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
                pendingShareInfo = null;
            }

            @Override
            public void onCancel() {
                pendingShareInfo = null;
            }
        };
        if (toQzone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }
}
