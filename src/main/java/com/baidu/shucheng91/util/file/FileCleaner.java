package com.baidu.shucheng91.util.file;

import java.io.File;

/** Clears old files out of a folder. */
public class FileCleaner {

    /** Deletes the files in the folder (and its subfolders) last changed more than age ms ago. */
    public static void deleteOlderThan(File dir, long age) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        long limit = System.currentTimeMillis() - age;
        for (File child : children) {
            if (child.isDirectory()) {
                deleteOlderThan(child, age);
            } else if (child.lastModified() < limit) {
                child.delete();
            }
        }
    }
}
