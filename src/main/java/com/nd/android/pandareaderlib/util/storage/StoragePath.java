package com.nd.android.pandareaderlib.util.storage;

/** The name part of the callers use for {@link StorageFile}. */
public class StoragePath extends StorageFile {

    public StoragePath(String primaryPath, String secondaryPath, long minFree) {
        super(primaryPath, secondaryPath, minFree);
    }

    /** A download of the file is under way: its partial copy (path + ".tmp") is there. */
    public boolean isDownloading() {
        return new java.io.File(getDefaultPath() + ".tmp").exists();
    }
}
