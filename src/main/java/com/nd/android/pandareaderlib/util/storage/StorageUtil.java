package com.nd.android.pandareaderlib.util.storage;

import android.os.Environment;

import java.io.File;

/** Folder choices of the file browser and the downloads; the rest is {@link StorageUtils}. */
public class StorageUtil extends StorageUtils {

    public static String getBaseDir() {
        return getAppDir();
    }

    public static String getDefaultBaseDir() {
        return getAppDir();
    }

    /** The system's Android folder, which the file browser does not list. */
    public static String getIgnoredDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android";
    }

    public static String getRelativePath(String absolutePath) {
        return toRelativePath(absolutePath);
    }

    /** The folder for the relative path, on the place that has minFree bytes free; made if missing. */
    public static String getDirectory(String relative, long minFree) {
        String path = new StorageFile(primary(relative), secondary(relative), minFree).getDefaultPath();
        new File(path).mkdirs();
        return path;
    }

    public static StorageInfo getStorage(String relative, long minFree) {
        return StorageInfo.of(new StorageFile(primary(relative), secondary(relative), minFree).getDefaultPath());
    }
}
