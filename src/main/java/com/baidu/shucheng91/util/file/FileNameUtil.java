package com.baidu.shucheng91.util.file;

import com.baidu.shucheng91.util.Utils;

/** Names of local chapter files. */
public class FileNameUtil {

    /** The file's name in the cache: the last part of its path. */
    public static String toCacheName(String path) {
        return Utils.getFileName(path);
    }

    /** The chapter's name shown for a cached file: its name without the extension. */
    public static String toChapterName(String cacheName) {
        return Utils.getFileTitle(cacheName);
    }
}
