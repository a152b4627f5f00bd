package com.nd.android.pandareaderlib.util.storage;

import java.io.File;

/**
 * One relative path on the app's two places: the primary (external storage) and the secondary
 * (internal files). It exists where either place holds it.
 */
public class StorageFile {

    private final String primaryPath;
    private final String secondaryPath;
    private final long minFree;

    public StorageFile(String primaryPath, String secondaryPath, long minFree) {
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
        this.minFree = minFree;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    public String getSecondaryPath() {
        return secondaryPath;
    }

    public boolean existsInPrimary() {
        return new File(primaryPath).exists();
    }

    public boolean existsInSecondary() {
        return new File(secondaryPath).exists();
    }

    public boolean exists() {
        return existsInPrimary() || existsInSecondary();
    }

    /** Where the file is; where it does not exist yet, where it is to go. */
    public String getAbsolutePath() {
        if (existsInPrimary()) {
            return primaryPath;
        }
        if (existsInSecondary()) {
            return secondaryPath;
        }
        return getDefaultPath();
    }

    /** Where a new file goes: the primary place while it has the wanted free space. */
    public String getDefaultPath() {
        return StorageUtils.freeBytes(primaryPath) >= minFree ? primaryPath : secondaryPath;
    }

    public String getFallbackPath() {
        return getDefaultPath();
    }

    /** True while a download of the file is under way: its ".temp" file is there. */
    public boolean isDownloading() {
        return new File(primaryPath + ".temp").exists() || new File(secondaryPath + ".temp").exists();
    }

    /** Deletes the file from both places. */
    public boolean delete() {
        boolean primary = new File(primaryPath).delete();
        boolean secondary = new File(secondaryPath).delete();
        return primary || secondary;
    }
}
