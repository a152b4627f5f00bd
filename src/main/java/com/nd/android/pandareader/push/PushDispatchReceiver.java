/*
 * Turns a re-broadcast push message into the action its push_type picks: saving the registration,
 * opening PushDispatchActivity, or posting a high-importance notification that opens it later.
 * Both the click path and the notification pass the target JSON to PushDispatchActivity under
 * push_custom_content, whichever extra it came from.
 */
package com.nd.android.pandareader.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.shucheng.util.NotificationHelper;
import com.baidu.shucheng91.push.PushDispatchActivity;
import com.nd.android.pandareader.R;

/**
 * Receives the push services' messages that the app's push receivers re-broadcast as
 * "com.nd.android.pandareader.action.PUSH_PD": push_type 0 bind (push_channel_id is the device's
 * registration), 1 notification click (open the target), 2 pass-through message (shown as a
 * notification), 3 notification arrived (the service shows it itself). The target is the JSON of
 * push_custom_content, or for a Xiaomi click (push_from "xiaomi") the JSON of push_custom_message.
 */
public class PushDispatchReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.nd.android.pandareader.action.PUSH_PD";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing push_type reads as -1 and, like type 3 or any unknown type, falls to default
        // and does nothing.
        switch (intent.getIntExtra("push_type", -1)) {
            case 0:
                String channelId = intent.getStringExtra("push_channel_id");
                // The registration is stored only when a channel id came with it; the user id is
                // saved alongside it and may be null.
                if (!TextUtils.isEmpty(channelId)) {
                    PushPrefs.putString(context, "baidu_push_user_id", intent.getStringExtra("push_user_id"));
                    PushPrefs.onRegistered(context, "baidu", channelId);
                }
                break;
            case 1:
                // The activity starts even when no target came, in which case the extra is null.
                context.startActivity(dispatchIntent(context, customContent(intent)));
                break;
            case 2:
                showNotification(context, intent.getStringExtra("push_title"),
                        intent.getStringExtra("push_description"), customContent(intent));
                break;
            default:
                break;
        }
    }

    private static String customContent(Intent intent) {
        // Only the one sender named here puts its target in push_custom_message; every other
        // sender uses push_custom_content.
        return "xiaomi".equals(intent.getStringExtra("push_from"))
                ? intent.getStringExtra("push_custom_message") : intent.getStringExtra("push_custom_content");
    }

    private static Intent dispatchIntent(Context context, String content) {
        Intent intent = new Intent(context, PushDispatchActivity.class);
        intent.putExtra("push_custom_content", content);
        // NEW_TASK is needed because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void showNotification(Context context, String title, String text, String content) {
        // A message with no text posts nothing; a missing title falls back to the app name.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The request code is the target's hash (0 when there is none), so different targets keep
        // separate pending intents while a repeated target updates the same one.
        PendingIntent open = PendingIntent.getActivity(context, content == null ? 0 : content.hashCode(),
                dispatchIntent(context, content), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the text's hash, so a message with the same text replaces the earlier
        // notification rather than adding another.
        manager.notify(text.hashCode(), NotificationHelper.createBuilder(context, null, "panda_high",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
