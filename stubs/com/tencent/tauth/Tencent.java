// Stand-in for the QQ connect SDK (com.tencent.tauth), which is not served. QQ counts as not
// installed, and sign-in and sharing answer "cancelled", unless a test's own call sets them.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    private static boolean qqInstalled;
    private static JSONObject nextLogin;

    /** Makes QQ count as installed (or not) for the next checks. */
    public static void setQQInstalled(boolean installed) {
        qqInstalled = installed;
    }

    /** Sets the answer of the next login: a JSON with access_token and openid completes it. */
    public static void setNextLoginResult(JSONObject result) {
        nextLogin = result;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return qqInstalled;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        JSONObject result = nextLogin;
        nextLogin = null;
        if (result != null) {
            listener.onComplete(result);
        } else {
            listener.onCancel();
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /** Hands an activity result to the SDK; the stand-in starts no QQ screen, so none is its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
