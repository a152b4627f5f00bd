package com.baidu.shucheng91.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;

import java.util.Map;

/**
 * Remembers finished downloads (key -> request code of the download) in the app's preferences.
 */
public class DownloadRecorder {

    private static final String PREFS = "download_record";

    /** Progress of a download, in percent. */
    /** How a download asks for its data (NetworkUtils.create). */
    public enum RequestType {
        get
    }

    public interface DownloadProgressCallback {
        void onProgress(int downloadProgress);
    }

    public static void record(Context context, String key, int requestCode) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, requestCode).apply();
    }

    /** Forgets the downloads recorded under the request code. */
    public static void cancel(int requestCode) {
        SharedPreferences prefs = ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (Integer.valueOf(requestCode).equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public static boolean isRecorded(Context context, String key) {
        return context != null && !TextUtils.isEmpty(key)
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(key);
    }
}
