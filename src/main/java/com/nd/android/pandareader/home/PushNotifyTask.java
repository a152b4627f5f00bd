/*
 * Asks the service in the background for a pushed program notice and posts it as a low-importance
 * notification whose tap opens PushAppDialogActivity with the href. Any failure along the way (no
 * body, a nonzero code, no result or bad JSON) ends in null, and onPostExecute then shows nothing.
 */
package com.nd.android.pandareader.home;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.NotificationHelper;
import com.baidu.shucheng91.common.PushAppDialogActivity;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.nd.android.pandareader.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the program the app pushes ({title, content, href}) and shows it as a notification; a tap
 * opens PushAppDialogActivity with the href, which downloads the program.
 */
public class PushNotifyTask extends AsyncTask<String, Void, JSONObject> {

    private final Context context;

    public PushNotifyTask(Context context) {
        // Using the application context keeps the task from holding on to the screen that started
        // it.
        this.context = context.getApplicationContext();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        byte[] body = NetworkUtils.getInstance().getBytes(UrlBuilder.getPushAppUrl(), -1);
        if (body == null) {
            return null;
        }
        ApiResponse response = new ApiResponse(body);
        if (response.getCode() != 0 || response.getResult() == null) {
            return null;
        }
        try {
            return new JSONObject(response.getResult());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject notice) {
        if (notice == null) {
            return;
        }
        // optString gives an empty string for a missing key, so href is never null here.
        String href = notice.optString("href");
        Intent open = new Intent(context, PushAppDialogActivity.class).putExtra("url", href)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The href's hash serves as both the notification id and the PendingIntent request code. A
        // second notice for the same href therefore replaces the first, and FLAG_UPDATE_CURRENT
        // gives its intent the new extras.
        manager.notify(href.hashCode(), NotificationHelper.createBuilder(context, null, "panda_low",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(notice.optString("title"))
                .setContentText(notice.optString("content"))
                .setContentIntent(PendingIntent.getActivity(context, href.hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
