package com.baidu.shucheng.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/** Notification builders on their own channels. */
public class NotificationHelper {

    /**
     * A builder on the channel (made first where the system has channels). groupId may be null;
     * importance is a NotificationManager importance (2 = low).
     */
    public static NotificationCompat.Builder createBuilder(Context context, String groupId, String channelId,
            String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                if (groupId != null) {
                    channel.setGroup(groupId);
                }
                manager.createNotificationChannel(channel);
            }
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    /** A builder on the channel, made first with default importance through the given manager. */
    public static NotificationCompat.Builder createBuilder(NotificationManager manager, String channelId,
            String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(com.baidu.shucheng91.ApplicationInit.baseContext, channelId);
    }

    /** Whether the app may post notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the system's notification settings of the app, where the user turns them on. */
    public static void showNotificationGuide(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // no settings screen for it
        }
    }

    /**
     * Asks for the notification permission: answered at once when notifications are on, else the
     * settings open and the request counts as dismissed.
     */
    public static void requestNotification(android.app.Activity activity,
            com.baidu.shucheng91.push.PushHelper.NotificationCallback callback) {
        if (isNotificationEnabled(activity)) {
            callback.onEnabled(true, true);
        } else {
            showNotificationGuide(activity);
            callback.onCancel();
        }
    }
}
