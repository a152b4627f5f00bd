package com.baidu.shucheng.ui.bookshelf;

/**
 * Whether the shelf reloads when it shows again: not while the cover screen (or the image picker
 * it opened) is on top, since that screen tells the shelf itself what changed.
 */
public class BookshelfRefresher {
    private static boolean coverEditing;

    public static void onCoverEditorOpened() {
        coverEditing = true;
    }

    public static void onPickImageRequested() {
        coverEditing = true;
    }

    /** True once after the cover screen was opened: the shelf skips that reload. */
    public static boolean consumeSkipReload() {
        boolean skip = coverEditing;
        coverEditing = false;
        return skip;
    }
}
