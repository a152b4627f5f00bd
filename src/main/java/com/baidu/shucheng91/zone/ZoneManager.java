package com.baidu.shucheng91.zone;

import android.content.Context;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/** The online zone's local side: the folder its pages and images are cached in. */
public class ZoneManager {
    private static final ZoneManager INSTANCE = new ZoneManager();
    private boolean ready;

    /** The one zone cache the older web screens share. */
    public static ZoneManager getInstance() {
        return INSTANCE;
    }

    /** Makes sure the cache folder is there. */
    public void prepare() {
        init(null);
    }

    /** Prepares the zone's cache folder (context may be null). */
    public void init(Context context) {
        ready = new File(StorageUtils.getPath("/temp/zone/")).mkdirs() || new File(StorageUtils.getPath("/temp/zone/")).isDirectory();
    }

    public boolean isReady() {
        return ready;
    }
}
