/*
 * On any broadcast it receives, this receiver creates an IWXAPI through WXAPIFactory and registers
 * AppConstants.WX_APP_ID with it.
 */
package com.baidu.shucheng91;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.constant.AppConstants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.nd.android.pandareaderlib.util.Logger;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions from creating the API or registering it are logged instead of escaping
        // onReceive.
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            if (api != null) {
                api.registerApp(AppConstants.WX_APP_ID);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
