// Stand-in for the Baidu OAuth SDK (com.baidu.api.Baidu, the sign-in of the cloud disk), which is
// not served. authorize answers "not signed in" (onCancel) unless a test's own call has set the
// account with signIn(token); then it hands out that access token.
package com.baidu.api;

import android.app.Activity;
import android.os.Bundle;

public class Baidu {

    private static String signedInToken;

    /** Test hook: the next authorize signs in with this token (null: not signed in). */
    public static void signIn(String accessToken) {
        signedInToken = accessToken;
    }

    private final String clientId;

    public Baidu(String clientId, Activity activity) {
        this.clientId = clientId;
    }

    public void authorize(Activity activity, boolean forceLogin, boolean disableSso, BaiduDialog.BaiduDialogListener listener) {
        if (signedInToken == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", signedInToken);
        values.putString("expires_in", "2592000");
        listener.onComplete(values);
    }
}
