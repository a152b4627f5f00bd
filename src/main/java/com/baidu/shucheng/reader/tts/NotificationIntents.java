/*
 * Builds broadcast intents that carry a notification action id. They are either sent right away or
 * wrapped in a PendingIntent for notification buttons, and the intent for the close button also
 * carries an exit flag.
 */
package com.baidu.shucheng.reader.tts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.nd.android.pandareader.R;

public class NotificationIntents {
    static final String ACTION = "com.nd.android.pandareader.tts.notification_action";

    private static Intent buildIntent(int id, int action) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("action_id", action);
        // the close button carries an exit flag
        if (id == R.id.tts_notify_close) {
            intent.putExtra("exit_info", 1);
        }
        return intent;
    }

    public static void sendNotificationAction(Context context, int action) {
        // Id 0 is never a generated Android resource id, so a broadcast sent this way never
        // carries the exit flag.
        Intent intent = buildIntent(0, action);
        context.sendBroadcast(intent);
    }

    public static PendingIntent createPendingIntent(Context context, int id, int action) {
        // The view id is the request code, so each button keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getBroadcast(context, id, buildIntent(id, action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
