// Stand-in for the Xiaomi push SDK's receiver base class (the SDK is not served). The intents the
// SDK would send reach the app's subclass through the manifest; onReceive hands each to its callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
        } else if (ACTION_COMMAND_RESULT.equals(action)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND));
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
