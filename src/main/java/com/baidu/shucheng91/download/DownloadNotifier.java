/*
 * Posts and updates one ongoing install notification per download through a shared instance.
 * showInstallNotification builds it, swaps in a custom progress layout where the system layout
 * allows, then posts and caches it; updateProgress edits the cached views and reposts them; delete
 * cancels and forgets it. Notifications, cache entries and content intents are all keyed by the
 * id's hashCode. The manager is fetched only in showInstallNotification, so the other two methods
 * do nothing until it has run once.
 */
package com.baidu.shucheng91.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.baidu.shucheng.util.NotificationHelper;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.DownloadAppDialogActivity;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通知操作
 */
public class DownloadNotifier {

    private NotificationManager notificationManager;

    /**
     * Posted notifications keyed by id.hashCode(); an existing entry also stops a second
     * showInstallNotification for the same id.
     */
    private HashMap<Integer, Notification> notifications;

    // 是否已替换为自定义的进度布局
    private static final AtomicBoolean customLayoutApplied = new AtomicBoolean(false);

    public static DownloadNotifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DownloadNotifier() {
        notifications = new HashMap<>();
        new ArrayList<>();
    }

    /**
     * 删除
     */
    public void delete(String id) {
        // cancel clears the notification from the shade; removing the entry lets
        // showInstallNotification post this id again.
        if (notificationManager != null && !TextUtils.isEmpty(id)) {
            notificationManager.cancel(id.hashCode());
            notifications.remove(id.hashCode());
        }
    }

    /**
     * 显示安装notification
     */
    public void showInstallNotification(DownloadData data) {
        // Only first attempts (retry count 0) with a non-empty id get a notification; retries and
        // ids already cached return without posting.
        if (data != null && !TextUtils.isEmpty(data.getId()) && data.getRetryCount() == 0) {
            if (notifications.containsKey(data.getId().hashCode())) {
                return;
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) ApplicationInit.baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            Notification notification = NotificationHelper
                    .createBuilder(notificationManager, "install_apk", "插件升级提示")
                    .setSmallIcon(R.drawable.icon)
                    .setTicker(data.getDisplayName())
                    .setWhen(0)
                    .setContentTitle(data.getDisplayName())
                    .setContentText("0%")
                    .setContentIntent(createContentIntent(data.getType(), data.getId(), data.getFilePath()))
                    .build();
            // FLAG_NO_CLEAR keeps the user from swiping it away, so it stays until delete cancels
            // it.
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

            if (notification.contentView == null) {
                // Since Android 7 the content view is no longer built in advance: build the standard one.
                notification.contentView = Notification.Builder.recoverBuilder(ApplicationInit.baseContext, notification).createContentView();
            }
            RemoteViews rv = notification.contentView;
            int layoutId = rv.getLayoutId();

            // RemoteViews cannot be queried, so the same layout is inflated locally just to find
            // which framework views it contains and what their parents are.
            View view = View.inflate(ApplicationInit.baseContext, layoutId, null);

            final String titlePackageId = "android";
            final String titleId = "title";
            // If the layout has a framework android:id/title TextView, it is forced to one line at
            // 18sp.
            int identifier = ApplicationInit.baseContext.getResources().getIdentifier(titleId, "id", titlePackageId);
            View titleView = view.findViewById(identifier);
            if (titleView != null && titleView instanceof TextView) {
                rv.setBoolean(identifier, "setSingleLine", true);
                rv.setFloat(identifier, "setTextSize", 18.0F);
            }
            final String textId = "text";
            identifier = ApplicationInit.baseContext.getResources().getIdentifier(textId, "id", titlePackageId);
            View textView = view.findViewById(identifier);
            if (textView != null && textView instanceof TextView && textView.getParent() != null) {
                ColorStateList textColors = ((TextView) textView).getTextColors();
                ViewGroup parent = (ViewGroup) textView.getParent();
                // A LinearLayout parent with an id can be emptied and refilled with the app's
                // progress layout; the static flag records that the custom ids are now in use.
                if (parent != null && parent instanceof LinearLayout && parent.getId() > 0) {
                    customLayoutApplied.compareAndSet(false, true);
                    rv.removeAllViews(parent.getId());
                    RemoteViews builtRv = new RemoteViews(ApplicationInit.baseContext.getPackageName(), R.layout.notification_download_progress);
                    rv.addView(parent.getId(), builtRv);
                    // 更新进度条和进度数字
                    rv.setProgressBar(R.id.progress, 100, 0, false);
                    rv.setTextViewText(R.id.text, "0%");
                    // 设置text view的大小
                    rv.setFloat(R.id.text, "setTextSize", 16.0F);
                    if (textColors != null) {
                        // Takes the colour the original text's state list gives for an empty state
                        // set, so the custom percentage matches it, or black when no entry
                        // matches.
                        rv.setTextColor(R.id.text, textColors.getColorForState(new int[]{}, android.graphics.Color.BLACK));
                    }
                } else {
                    // Fallback when the parent cannot be replaced: progress is shown only as text
                    // in the system text view.
                    rv.setTextViewText(identifier, ApplicationInit.baseContext.getString(R.string.download_progress_prefix) + "0%");
                    // 设置text view的大小
                    rv.setFloat(identifier, "setTextSize", 16.0F);
                }
            }
            notificationManager.notify(data.getId().hashCode(), notification);
            notifications.put(data.getId().hashCode(), notification);
        }
    }

    /**
     * Only values divisible by 10 cause an update, and the shown percent is progress/10: 500 sets
     * the bar to 50 and the text to 50%, while 505 is ignored.
     */
    public void updateProgress(String id, int progress) {
        if (notificationManager != null && !TextUtils.isEmpty(id) && progress % 10 == 0) {
            Notification notification = notifications.get(id.hashCode());

            if (notification != null) {
                RemoteViews remoteViews = notification.contentView;

                if (remoteViews == null) {
                    return;
                }
                // The flag is static, set by the first notification given the custom layout, and
                // picks the branch for every cached notification.
                if (customLayoutApplied.get()) {
                    int barProgress = progress / 10;
                    remoteViews.setProgressBar(R.id.progress, 100, barProgress, false);
                    remoteViews.setTextViewText(R.id.text, barProgress + "%");
                } else {
                    // Without the custom layout only the system text view, found again by its
                    // framework id, is rewritten.
                    int resId = ApplicationInit.baseContext.getResources().getIdentifier("text", "id", "android");
                    remoteViews.setTextViewText(resId, ApplicationInit.baseContext.getString(R.string.download_progress_prefix) + progress / 10 + "%");
                }
                notification.contentView = remoteViews;
                notificationManager.notify(id.hashCode(), notification);
            }
        }
    }

    /**
     * 创建安装意图
     */
    private PendingIntent createContentIntent(int type, String id, String path) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ApplicationInit.baseContext.getPackageName(), DownloadAppDialogActivity.class.getName()));
        intent.putExtra("type", type);
        intent.putExtra("idstr", id);
        intent.putExtra("path", path);
        // Request code id.hashCode() gives each download its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces its extras if it is built again.
        return PendingIntent.getActivity(ApplicationInit.baseContext, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * INSTANCE is created when getInstance first loads this holder class.
     */
    private static class InstanceHolder {
        private static final DownloadNotifier INSTANCE = new DownloadNotifier();
    }
}
