// Stand-in for the old Sina Weibo SDK, which is not served: Weibo sign-in. It answers "cancelled" unless a test's own call sets the next authorization.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private static Bundle nextAuthorization;

    /** Sets the answer of the next authorization (access_token, expires_in, uid). */
    public static void setNextAuthorization(Bundle values) {
        nextAuthorization = values;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = nextAuthorization;
        nextAuthorization = null;
        if (values != null) {
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }

    /** Hands an activity result to the SDK; the stand-in starts no Weibo screen, so none is its own. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
