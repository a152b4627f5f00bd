package com.nd.android.pandareaderlib.util.storage;

/** The name part of the callers use for {@link StorageUtils}. */
public class StorageHelper extends StorageUtils {

    public static PathInfo getFileInfo(String relative, long minFree) {
        return getPathInfo(relative, minFree);
    }
}
