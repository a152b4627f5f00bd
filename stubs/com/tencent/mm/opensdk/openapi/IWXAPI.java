// Stand-in for the WeChat open SDK, which is not served: the app's line to WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer in the intent that started the app's entry to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
