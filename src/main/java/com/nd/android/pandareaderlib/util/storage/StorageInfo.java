package com.nd.android.pandareaderlib.util.storage;

import java.io.File;

/** A folder of the app chosen for the space it needs: its path and whether it can be used. */
public class StorageInfo {

    private final String path;
    private final boolean available;

    public StorageInfo(String path, boolean available) {
        this.path = path;
        this.available = available;
    }

    public String getPath() {
        return path;
    }

    public boolean isAvailable() {
        return available;
    }

    static StorageInfo of(String path) {
        File dir = new File(path);
        return new StorageInfo(path, dir.isDirectory() || dir.mkdirs());
    }
}
