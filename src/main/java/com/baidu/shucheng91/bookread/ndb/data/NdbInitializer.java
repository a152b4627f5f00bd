package com.baidu.shucheng91.bookread.ndb.data;

import android.app.Activity;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/** Prepares the folder the NDB (magazine) books unpack into before the shelf lists its books. */
public class NdbInitializer {

    public static void init(Activity activity) {
        new File(StorageUtils.getPath("/temp/ndb/")).mkdirs();
    }
}
