package com.baidu.shucheng91.download;

import android.content.Context;
import android.text.TextUtils;

/**
 * Remembers finished downloads (key -> request code of the download) in the app's preferences.
 */
public class DownloadRecorder {

    private static final String PREFS = "download_record";

    /** Progress of a download, in percent. */
    public interface DownloadProgressCallback {
        void onProgress(int downloadProgress);
    }

    public static void record(Context context, String key, int requestCode) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, requestCode).apply();
    }

    public static boolean isRecorded(Context context, String key) {
        return context != null && !TextUtils.isEmpty(key)
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(key);
    }
}
