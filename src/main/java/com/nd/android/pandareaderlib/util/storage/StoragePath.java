package com.nd.android.pandareaderlib.util.storage;

/** The name part of the callers use for {@link StorageFile}. */
public class StoragePath extends StorageFile {

    public StoragePath(String primaryPath, String secondaryPath, long minFree) {
        super(primaryPath, secondaryPath, minFree);
    }
}
