/*
 * Registers the app with the JPush SDK on a background thread and stores the registration ID it
 * returns. registerPush first creates a notification group with two channels, then turns off the
 * SDK's wake option, initialises JPush and reads the ID. A non-empty ID is saved under REG_ID_KEY
 * and reported through PushPrefs.onRegistered. getExtraParams later reads that saved ID back to
 * build a query fragment, so it returns null until an ID has been stored.
 */
package com.nd.android.pandareader.push.jiguang;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.nd.android.pandareader.push.PushChannel;
import com.nd.android.pandareader.push.PushPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 极光推送
 */
public class JiguangPush extends PushChannel {

    private static final String REG_ID_KEY = "jiguang_push_reg_id";

    public JiguangPush() {
        super("jiguang", REG_ID_KEY);
    }

    private void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String groupId = "PandaPushGroup";
        String groupName = "推送通知";
        NotificationChannelGroup channelGroup = new NotificationChannelGroup(groupId, groupName);
        nm.createNotificationChannelGroup(channelGroup);

        // 创建通道列表
        List<NotificationChannel> channels = new ArrayList<>();

        NotificationChannel highChannel = new NotificationChannel("panda_high", "自定义高优先级通知", NotificationManager.IMPORTANCE_HIGH);
        highChannel.setGroup(groupId);
        highChannel.enableLights(true);
        highChannel.enableVibration(true);
        // The two channels differ only in ID, name and importance; lights and vibration are on for
        // both.
        NotificationChannel lowChannel = new NotificationChannel("panda_low", "自定义低优先级通知", NotificationManager.IMPORTANCE_LOW);
        lowChannel.setGroup(groupId);
        lowChannel.enableLights(true);
        lowChannel.enableVibration(true);

        channels.add(highChannel);
        channels.add(lowChannel);

        nm.createNotificationChannels(channels);
    }

    @Override
    protected void registerPush(final Context context) {
        // A new thread keeps the caller from blocking; any exception is printed and registration
        // is skipped for this start.
        new Thread() {
            @Override
            public void run() {
                try {
                    createNotificationChannels(context);
                    JCoreInterface.setWakeEnable(context, false);
                    JPushInterface.init(context);

                    final String rid = JPushInterface.getRegistrationID(context);
                    // An empty ID leaves the stored value as it was, so getExtraParams keeps
                    // returning whatever was saved before.
                    if (!TextUtils.isEmpty(rid)) {
                        PushPrefs.putString(context, REG_ID_KEY, rid);
                        PushPrefs.onRegistered(context, "jiguang", rid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public String getExtraParams(Context context) {
        final String rid = PushPrefs.getString(context, REG_ID_KEY);
        if (TextUtils.isEmpty(rid)) {
            return null;
        }
        // Example: a stored ID abc123 gives "&jpush_id=abc123", ready to append to a URL query.
        return "&jpush_id=" + rid;
    }
}
