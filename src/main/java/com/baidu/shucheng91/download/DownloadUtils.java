package com.baidu.shucheng91.download;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/**
 * Download checks; the network ones are {@link NetworkUtils}'s.
 */
public class DownloadUtils extends NetworkUtils {

    /** Whether the app's folder, where downloads and shared pictures go, is there or can be made. */
    public static boolean isReady() {
        File dir = new File(StorageUtils.getAppDir());
        return dir.isDirectory() || dir.mkdirs();
    }
}
