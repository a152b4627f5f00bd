package com.baidu.shucheng91.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng91.constant.AppConstants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: asks WeChat for an authorization code. WeChat's answer comes back through the
 * app's WeChat entry screen as the login broadcast (platform 1); when the request cannot reach
 * WeChat, the broadcast says "failed" (status 2) at once.
 */
public class PhoneLoginHelper {

    private final Activity activity;

    private PhoneLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public static PhoneLoginHelper create(Activity activity) {
        return new PhoneLoginHelper(activity);
    }

    public void start() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConstants.WX_APP_ID, true);
        api.registerApp(AppConstants.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            Intent intent = new Intent("com.nd.android.pandareader.login");
            intent.putExtra("extra_platform", 1);
            intent.putExtra("extra_status", 2);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
