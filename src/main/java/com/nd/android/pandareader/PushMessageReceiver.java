package com.nd.android.pandareader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * Push消息处理receiver。绑定、透传消息和通知点击的回调会以广播
 * "com.nd.android.pandareader.action.PUSH_PD" 转发。
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {

    /**
     * 绑定请求结果的回调，将appId、userId和channelId以广播发出。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值
     * @param appId
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {  
            // The result is forwarded whatever errorCode is, so receivers must check it
            // themselves.
            Log.e("PushMessageReceiver", "errorCode: " + errorCode + "; appId: " + appId + "; userId: " + userId + "; channelId: " + channelId + "; requestId: " + requestId);
            Log.e("PushMessageReceiver", PushMessageReceiver.getProcessName(context));
            Intent intent = new Intent();
            intent.setAction("com.nd.android.pandareader.action.PUSH_PD");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(context.getPackageName());
            // push_type tells the shared action apart: 0 bind, 1 notification click, 2
            // pass-through message.
            intent.putExtra("push_type", 0);
            intent.putExtra("push_app_id", appId);
            intent.putExtra("push_user_id", userId);
            intent.putExtra("push_channel_id", channelId);
            context.sendBroadcast(intent);
    }

    /**
     * 返回当前进程名，找不到时返回空字符串。
     */
    public static String getProcessName(Context cxt ) {
        // Scans running processes for this pid and returns an empty string when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager =  (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
               for (ActivityManager.RunningAppProcessInfo appProcess :mActivityManager
                        .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
              }
         }
                  return "";
   }
    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // The message and custom content are logged before they are broadcast.
        String messageString = "message:" + message + ", customString:" + customContentString;
        Log.i("PushMessageReceiver", messageString);

        Intent intent = new Intent();
        intent.setAction("com.nd.android.pandareader.action.PUSH_PD");
        intent.setPackage(context.getPackageName());
        // Type 2 reuses the push_description key for the message body, the same key the click
        // broadcast uses for the notification description.
        intent.putExtra("push_type", 2);
        intent.putExtra("push_description", message);
        intent.putExtra("push_custom_content", customContentString);
        context.sendBroadcast(intent);
    }

    /**
     * 接收通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     * 
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        // Arrivals are only logged; no broadcast is sent, so receivers hear only about clicks.
        String notifyString = "arg1: " + title + "; arg2: " + description + "; arg3:" + customContentString;
        Log.i("PushMessageReceiver", notifyString);
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "title: " + title + "; description: " + description + "; customContentString: " + customContentString;
        Log.i("PushMessageReceiver", notifyString);
        Intent intent = new Intent();
        intent.setAction("com.nd.android.pandareader.action.PUSH_PD");
        intent.setPackage(context.getPackageName());
        // Type 1 forwards title, description and custom content; the same three values are logged
        // above.
        intent.putExtra("push_type", 1);
        intent.putExtra("push_title", title);
        intent.putExtra("push_description", description);
        intent.putExtra("push_custom_content", customContentString);
        context.sendBroadcast(intent);

    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        // Only errorCode and requestId are logged; the success and failure tag lists are dropped.
        String responseString = "errorCode: " + errorCode + "; requestId: " + requestId;
        Log.i("PushMessageReceiver", responseString);

    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        // Like onSetTags, the tag lists are not logged or forwarded.
        String responseString = "errorCode: " + errorCode + "; requestId: " + requestId;
        Log.i("PushMessageReceiver", responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        // The tag list is neither logged nor forwarded.
        String responseString = "errorCode: " + errorCode + "; requestId: " + requestId;
        Log.i("PushMessageReceiver", responseString);
    }

    /**
     * 解绑的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unbinding is only logged; receivers get no broadcast for it.
        String responseString = "errorCode: " + errorCode + "; requestId: " + requestId;
        Log.i("PushMessageReceiver", responseString);
    }

}
