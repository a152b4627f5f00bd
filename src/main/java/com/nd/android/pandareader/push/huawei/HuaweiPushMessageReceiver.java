/*
 * Receives push tokens from the Huawei push service and, only when enabled is set, stores a
 * non-empty token and registers it with PushHelper under "huawei".
 */
package com.nd.android.pandareader.push.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.baidu.shucheng91.push.PushHelper;

public class HuaweiPushMessageReceiver extends PushReceiver {
    /**
     * Starts false, so every token is ignored until other code sets it.
     */
    protected static boolean enabled = false;
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (!enabled) {
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            PushHelper.saveValue(context,"huawei_push_app_id",token);
            PushHelper.setPushToken(context, "huawei", token);
        }
    }
}
