/*
 * Forwards Xiaomi push SDK callbacks inside the app. Arrivals and clicks become package-restricted
 * broadcasts with action PUSH_PD, push_from "xiaomi" and a push_type of 3 for arrival or 1 for
 * click. A click also carries the message extras as JSON. A successful register command stores its
 * first argument as the registration ID and reports it through PushPrefs.
 */
package com.nd.android.pandareader.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.android.pandareader.push.PushPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送接收器
 */
public class XiaomiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Static, so it is shared by every receiver instance; while false, all three callbacks return
     * without doing anything.
     */
    protected static boolean enable;

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        if (!enable) {
            return;
        }

        Intent intent = new Intent();
        // Setting the package limits delivery of the broadcast to this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.nd.android.pandareader.action.PUSH_PD");
        intent.putExtra("push_type", 3);
        intent.putExtra("push_from", "xiaomi");
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if (!enable) {
            return;
        }

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.nd.android.pandareader.action.PUSH_PD");
        intent.putExtra("push_type", 1);
        intent.putExtra("push_from", "xiaomi");
        // Gson turns the extras map into a JSON object string for the receiver of the broadcast.
        String msg = new Gson().toJson(miPushMessage.getExtra());
        intent.putExtra("push_custom_message", msg);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        if (!enable) {
            return;
        }

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Only the first command argument is used; a null or empty list gives null, which the
        // isEmpty check below rejects.
        String val = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            // A result code of 0 counts as success; any other code or an empty ID leaves
            // preferences unchanged.
            if (miPushCommandMessage.getResultCode() == 0L && !TextUtils.isEmpty(val)) {
                PushPrefs.putString(context, "xiaomi_push_reg_id", val);
                PushPrefs.onRegistered(context, "xiaomi", val);
            }
        }
    }
}
