package com.baidu.shucheng91.zone.novelzone;

import com.baidu.pandareader.engine.layout.page.PageInfo;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.zone.loder.ChapterLoader;

import java.util.Arrays;

/** Fetches a book's whole chapter list (off the main thread) and keeps it in FavoriteHelper's catalogues. */
public class ChapterListLoader {

    /** The chapters, or null when the service can not be reached or refuses. */
    public ZoneChapter[] load(String bookId, String bookName) {
        ZoneChapter[] chapters = ChapterLoader.loadChapters(new ChapterParser(), UrlBuilder.getChapterListUrl(bookId),
                bookId, bookName, 1, 0, null, false, 0);
        if (chapters != null) {
            FavoriteHelper.saveCatalog(bookId, Arrays.asList(chapters));
        }
        return chapters;
    }

    /**
     * A page of the book's chapters from url (blocking): kept in FavoriteHelper's catalogue and
     * described in pageInfo (page, size, total, page count); null when the service gives none.
     * The reader's flag and the cache flag tell the request nothing more.
     */
    public static ZoneChapter[] load(PageInfo pageInfo, String url, String bookId, String bookName, int pageIndex,
                                     int pageSize, boolean readerFlag, boolean fromCache, int flags) {
        ZoneChapter[] chapters = ChapterLoader.loadChapters(new ChapterParser(), url, bookId, bookName, pageIndex,
                pageSize, null, fromCache, flags);
        if (chapters == null) {
            return null;
        }
        FavoriteHelper.saveCatalog(bookId, Arrays.asList(chapters));
        if (pageInfo != null) {
            pageInfo.setPageIndex(pageIndex);
            pageInfo.setPageSize(pageSize);
            pageInfo.setTotalCount(chapters.length);
            pageInfo.setPageCount(pageSize > 0 ? Math.max(1, (chapters.length + pageSize - 1) / pageSize) : 1);
        }
        return chapters;
    }
}
