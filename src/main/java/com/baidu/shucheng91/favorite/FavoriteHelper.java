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

    /** A store book's catalogue is not known yet (it must be fetched before the chapters can be listed); a device book (no id) has none to fetch. */
    public static boolean needsCatalogDownload(String bookId) {
        return bookId != null && !bookId.isEmpty() && !hasChapterList(bookId);
    }

    /** The number of chapters in the book's known catalogue (0 when none is known). */
    public static synchronized int getChapterCount(String bookId) {
        List<ZoneChapter> chapters = catalogues.get(bookId);
        return chapters == null ? 0 : chapters.size();
    }

    /** The number of chapters in the book's known catalogue, or {@code unknown} when none is known. */
    public static synchronized int getChapterCount(String bookId, int unknown) {
        List<ZoneChapter> chapters = catalogues.get(bookId);
        return chapters == null || chapters.isEmpty() ? unknown : chapters.size();
    }

    /** The highest chapter index of the book's known catalogue (-1 when none is known). */
    public static synchronized int getLatestChapterIndex(String bookId) {
        List<ZoneChapter> chapters = catalogues.get(bookId);
        int latest = -1;
        if (chapters != null) {
            for (ZoneChapter chapter : chapters) {
                latest = Math.max(latest, chapter.getChapterIndex());
            }
        }
        return latest;
    }

    /** The name of the chapter at that index of the book's known catalogue, or null. */
    public static String getChapterName(String bookId, int chapterIndex) {
        ZoneChapter chapter = getChapter(bookId, String.valueOf(chapterIndex));
        return chapter == null ? null : chapter.getChapterName();
    }

    /** = getChapter: the chapter at that index (as text) of the book's known catalogue, or null. */
    public static ZoneChapter getChapterInfo(String bookId, String chapterIndex) {
        return getChapter(bookId, chapterIndex);
    }

    /** Chapters of the book are known on the device (its catalogue was fetched). */
    public static boolean hasLocalChapters(String bookId) {
        return getChapterCount(bookId) > 0;
    }

    /** = hasChapterList. */
    public static boolean hasBook(String bookId) {
        return hasChapterList(bookId);
    }

    /** The book (by id) is on the shelf. */
    public static boolean isInBookshelf(String bookId) {
        return bookId != null && com.baidu.shucheng.ui.bookshelf.BookshelfManager.getInstance().getBookIds().containsKey(bookId);
    }

    /** Forgets the book's catalogue: the next look-up fetches it again. */
    public static synchronized void clearCatalog(String bookId) {
        catalogues.remove(bookId);
        chapterFiles.remove(bookId);
    }

    /** = clearCatalog. */
    public static void clearChapters(String bookId) {
        clearCatalog(bookId);
    }

    private static final Map<String, Map<String, String>> chapterFiles = new HashMap<>();

    /** Keeps where a chapter of the book was saved on the device. */
    public static synchronized void saveChapterFile(String bookId, String chapterId, String filePath) {
        Map<String, String> files = chapterFiles.get(bookId);
        if (files == null) {
            files = new HashMap<>();
            chapterFiles.put(bookId, files);
        }
        files.put(chapterId, filePath);
    }

    /** Where the chapter of the book was saved on the device, or null. */
    public static synchronized String getChapterFile(String bookId, String chapterId) {
        Map<String, String> files = chapterFiles.get(bookId);
        return files == null ? null : files.get(chapterId);
    }

    /** = isInBookshelf. */
    public static boolean isInShelf(String bookId) {
        return isInBookshelf(bookId);
    }

    /** Chapters of the book were saved on the device. */
    public static synchronized boolean hasChapterFiles(String bookId) {
        Map<String, String> files = chapterFiles.get(bookId);
        return files != null && !files.isEmpty();
    }

    /** The book may not be read aloud or auto-read: its kept price record says so (voice_read 0). */
    public static boolean isRestricted(String bookId) {
        com.baidu.netprotocol.BookPriceBean bean = bookId == null ? null : CacheLoader.getPrice(bookId);
        return bean != null && !bean.canVoiceRead();
    }

    /** = CacheLoader.getChapterCatalog. */
    public static com.baidu.netprotocol.BookChapterCatalogBean getChapterCatalog(String bookId) {
        return bookId == null ? null : CacheLoader.getChapterCatalog(bookId);
    }
}
