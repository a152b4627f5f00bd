package com.baidu.shucheng91.bookshelf;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;

import java.io.File;

/** Remembers the folder the file browser opened last ("setting" preferences, "recent_dir"). */
public final class RecentDirManager {

    private RecentDirManager() {
    }

    public static void saveRecentDir(File dir) {
        if (dir == null) {
            return;
        }
        ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("recent_dir", dir.getAbsolutePath()).apply();
    }
}
