package com.nd.android.pandareaderlib.util.storage;

/** The file browser's folders; the rest is {@link StorageUtils}. */
public class StoragePaths extends StorageUtils {

    public static String getDefaultDir() {
        return getAppDir();
    }

    /** The apps' private data folder on the external storage, which the browser treats apart. */
    public static String getPrivateDir() {
        return getStorageRoot() + java.io.File.separator + "Android" + java.io.File.separator + "data";
    }

    public static String getPrimaryDir() {
        return getStorageRoot();
    }
}
