// Stand-in for the Huawei HMS 2.x push receiver base class (the SDK is not served). The token
// intent the SDK would send reaches the app's subclass through the manifest.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra("device_token"), intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
