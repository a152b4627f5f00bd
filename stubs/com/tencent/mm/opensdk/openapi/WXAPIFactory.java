// Stand-in for the WeChat open SDK, which is not served. WeChat counts as not installed, so no
// request reaches it, unless a test's own call makes it installed; even then no answer comes back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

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
        };
    }
}
