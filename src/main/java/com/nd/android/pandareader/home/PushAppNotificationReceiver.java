/*
 * Listens for a broadcast and, only when its push_notification_flag int extra is nonzero, starts a
 * PushNotifyTask on the receiving Context; a missing extra reads as 0 and is ignored.
 */
package com.nd.android.pandareader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareaderlib.util.DebugLog;

public class PushAppNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("push_notification_flag", 0) == 0)
            return;
        try {
            new PushNotifyTask(context).execute("");
        } catch (Throwable t) {
            DebugLog.error(t);
        }
    }

}
