package com.nd.android.pandareaderlib.util.storage;

/** The name part of the callers use for {@link StorageFile}. */
public class PathInfo extends StorageFile {

    /** The older callers read these as fields: whether a new file goes to the primary place, and both places. */
    public final boolean isPrimary;
    public final String primaryPath;
    public final String secondaryPath;

    public PathInfo(String primaryPath, String secondaryPath, long minFree) {
        super(primaryPath, secondaryPath, minFree);
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
        this.isPrimary = primaryPath != null && primaryPath.equals(getDefaultPath());
    }
}
