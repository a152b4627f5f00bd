package com.baidu.shucheng.ui.listen;

import com.baidu.shucheng.ui.download.DownloadStatusUtils;

/**
 * The listening player's chapter menu. Only what its callers in the build use so far: whether a
 * book has a task running (its chapters being downloaded), during which it may not be deleted.
 */
public class ChapterMenu {
    /** The book the player runs, or null. */
    private static String playingPath;

    public static boolean hasRunningTask(String bookId) {
        return DownloadStatusUtils.isDownloading(bookId);
    }

    /** The book at path is being listened to (the player runs it). */
    public static boolean isListening(String path) {
        return path != null && path.equals(playingPath);
    }
}
