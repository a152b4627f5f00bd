package com.baidu.shucheng91.download;

import android.os.Environment;

/**
 * Download checks; the network ones are {@link NetworkUtils}'s.
 */
public class DownloadUtils extends NetworkUtils {

    /** Whether the storage that downloads and shared pictures go to is mounted and writable. */
    public static boolean isReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
