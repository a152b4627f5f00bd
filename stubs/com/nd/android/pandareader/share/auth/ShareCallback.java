// Stand-in for the older Weibo/Tencent sign-in service's client glue (share.auth), not served: the sign-in outcome types. No real login.
package com.nd.android.pandareader.share.auth;

import android.os.Bundle;

import com.nd.android.pandareader.share.tencent.TencentToken;

/** The outcome of a sign-in page: the answer's values or a Tencent token, a cancel, or an error. */
public interface ShareCallback {

    void onSuccess(Bundle values);

    void onSuccess(String name, TencentToken token);

    void onCancel();

    void onError(Exception error);
}
