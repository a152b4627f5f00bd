package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The online books' catalogues known to the app (kept for the run once fetched), by book id.
 */
public class FavoriteHelper {

    private static final Map<String, List<ZoneChapter>> catalogues = new HashMap<>();

    public static synchronized void saveCatalog(String bookId, List<ZoneChapter> chapters) {
        catalogues.put(bookId, chapters);
    }

    /** The chapter of the book with that id, or null when its catalogue is not known (or has none). */
    public static synchronized ZoneChapter findChapter(String bookId, String chapterId) {
        List<ZoneChapter> chapters = catalogues.get(bookId);
        if (chapters == null || chapterId == null) {
            return null;
        }
        for (ZoneChapter chapter : chapters) {
            if (chapterId.equals(chapter.getChapterId())) {
                return chapter;
            }
        }
        return null;
    }

    /** Opens the book's catalogue for counting (it is kept in memory: nothing to open). */
    public void open(String bookId) {
    }

    /** The number of chapters in the book's known catalogue (0 when none is known). */
    public int count(String bookId) {
        synchronized (FavoriteHelper.class) {
            List<ZoneChapter> chapters = catalogues.get(bookId);
            return chapters == null ? 0 : chapters.size();
        }
    }

    public void close() {
    }

    public static synchronized boolean hasChapterList(String bookId) {
        return catalogues.containsKey(bookId);
    }

    /** The chapter at that index (as text) of the book's known catalogue, or null. */
    public static synchronized ZoneChapter getChapter(String bookId, String chapterIndex) {
        List<ZoneChapter> chapters = catalogues.get(bookId);
        if (chapters == null || chapterIndex == null) {
            return null;
        }
        for (ZoneChapter chapter : chapters) {
            if (chapterIndex.equals(String.valueOf(chapter.getChapterIndex()))) {
                return chapter;
            }
        }
        return null;
    }
}
