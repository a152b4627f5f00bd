package com.baidu.shucheng91.zone.novelzone;

import com.nd.android.pandareader.zone.novelzone.ChapterCache;

/**
 * The chapters of the book whose chapter list page was loaded last (the older chapter list's
 * ChapterCache): its name and the chapters of that page by their place in the book.
 */
public class ChapterManager {

    private static final ChapterManager INSTANCE = new ChapterManager();

    public static ChapterManager getInstance() {
        return INSTANCE;
    }

    /** The loaded chapter page, or null when none was loaded. */
    public ChapterCache getBookInfo() {
        return ChapterCache.getInstance();
    }

    public String getBookName() {
        ChapterCache cache = ChapterCache.getInstance();
        return cache != null ? cache.getBookName() : null;
    }

    /** The chapter at index when the loaded page holds it, else null. */
    public ZoneChapter getChapter(int index) {
        ChapterCache cache = ChapterCache.getInstance();
        ZoneChapter[] chapters = cache != null ? cache.getChapters() : null;
        if (chapters != null) {
            for (ZoneChapter chapter : chapters) {
                if (chapter != null && chapter.getChapterIndex() == index) {
                    return chapter;
                }
            }
        }
        return null;
    }
}
