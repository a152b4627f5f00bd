// Stand-in for the WeChat open SDK, which is not served. WeChat counts as not installed, so no
// request reaches it, unless a test's own call makes it installed; even then it answers only when a
// test's own call asks for its answer (answer), which the app's WeChat entry hands on (handleIntent).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private static boolean installed;
    private static BaseReq lastRequest;

    /** The last request that reached the (installed) WeChat app. */
    public static BaseReq getLastRequest() {
        return lastRequest;
    }

    /** Makes WeChat count as installed (or not) for the next checks. */
    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    /**
     * The intent with which WeChat answers the last request it took: it starts the app's entry
     * (package.wxapi.WXEntryActivity) with the answer's kind (1 sign-in, 2 share), its error code
     * (0 done, -2 cancelled) and, for a sign-in, the WeChat user's authorization code.
     */
    public static Intent answer(Context context, int errCode, String code) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtra("_wxapi_command_type", lastRequest instanceof SendAuth.Req ? 1 : 2);
        intent.putExtra("_wxapi_baseresp_errcode", errCode);
        intent.putExtra("_wxapi_baseresp_transaction", lastRequest.transaction);
        intent.putExtra("_wxapi_sendauth_resp_token", code);
        return intent;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (installed) {
                    lastRequest = req;
                }
                return installed;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra("_wxapi_command_type", 0) == 1) {
                    resp = new SendAuth.Resp();
                    ((SendAuth.Resp) resp).code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
