package com.baidu.shucheng91.zone.novelzone;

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
}
