package com.baidu.shucheng91.push;

import android.content.Context;

import com.nd.android.pandareader.push.PushPrefs;

/**
 * The push helper: a service's values kept in the push preferences (saveValue = putString,
 * setPushToken = onRegistered).
 */
public class PushHelper extends PushPrefs {

    public static void saveValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setPushToken(Context context, String serviceName, String token) {
        onRegistered(context, serviceName, token);
    }

    /** The answer to a request for the notification permission. */
    public interface NotificationCallback {
        void onEnabled(boolean isRemindEnabled, boolean isSuccess);

        void onCancel();
    }

    /** The answer to setUpdateRemind. */
    public interface RemindCallback {
        void onFailed();

        void onResult(boolean isSuccess);
    }

    /** Whether the app may post notifications (the book-update remind needs it). */
    public static boolean hasRemindPermission() {
        return android.support.v4.app.NotificationManagerCompat.from(
                com.baidu.shucheng91.ApplicationInit.baseContext).areNotificationsEnabled();
    }

    /** Whether the user asked to be told of the book's new chapters. */
    public static boolean isUpdateRemindOn(String bookId) {
        return "1".equals(getString(com.baidu.shucheng91.ApplicationInit.baseContext, "update_remind_" + bookId));
    }

    /** Keeps the book's update remind on or off, then answers callback. */
    public static void setUpdateRemind(boolean remind, RemindCallback callback, String bookId) {
        putString(com.baidu.shucheng91.ApplicationInit.baseContext, "update_remind_" + bookId, remind ? "1" : "0");
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
