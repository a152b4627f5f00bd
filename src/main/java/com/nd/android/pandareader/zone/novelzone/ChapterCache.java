package com.nd.android.pandareader.zone.novelzone;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The chapter list page that CommonBookChapterActivity shows: one book's chapters, a page of
 * PAGE_SIZE at a time, fetched from the book service. The current cache is shared (getInstance);
 * a caller loads it before it opens the screen.
 */
public class ChapterCache {

    public static final int PAGE_SIZE = 10;

    private static ChapterCache instance;

    private final String bookId;
    private final String bookName;
    private ZoneChapter[] chapters;
    private int pageIndex = 1;
    private int pageCount = 1;

    private ChapterCache(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    /** The current cache, or null when no book's chapters were loaded. */
    public static ChapterCache getInstance() {
        return instance;
    }

    /**
     * Fetches page pageIndex of the book's chapters (blocking: call it off the main thread) and makes
     * it the current cache; null (and the current cache unchanged) when the service gives none.
     */
    public static ChapterCache load(String bookId, String bookName, int pageIndex) {
        ChapterCache cache = new ChapterCache(bookId, bookName);
        if (!cache.loadPage(pageIndex)) {
            return null;
        }
        instance = cache;
        return cache;
    }

    /** Forgets the current cache (a reader that opens another book loads its own). */
    public static void reset() {
        instance = null;
    }

    /** The address the book's chapters come from (its cover is not known here: none). */
    public String getSource() {
        return null;
    }

    /** Fetches another page of the same book (blocking); false when the service gives none. */
    public synchronized boolean loadPage(int page) {
        ApiResponse response = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.getNovelChapterPageUrl(bookId, page, PAGE_SIZE), ApiResponse.class);
        if (response == null || response.getCode() != 0 || response.getData() == null) {
            return false;
        }
        ZoneChapter[] list = new ChapterParser().parse(response.getData());
        if (list == null) {
            return false;
        }
        JsonObject data = new JsonParser().parse(response.getData()).getAsJsonObject();
        int total = data.has("total") ? data.get("total").getAsInt() : list.length;
        chapters = list;
        pageIndex = page;
        pageCount = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        return true;
    }

    public synchronized ZoneChapter[] getChapters() {
        return chapters;
    }

    public synchronized int getPageIndex() {
        return pageIndex;
    }

    public synchronized int getPageCount() {
        return pageCount;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookId() {
        return bookId;
    }
}
