package com.nd.android.pandareader;

/**
 * Paths of the book service that the older screens build their requests from.
 */
public class ApiUrls {

    /** Turns the signed-in user's like of a book's chapter on or off. */
    public static String getLikeUrl(String bookId, String chapterId) {
        return com.baidu.shucheng91.common.UrlBuilder.build("/api/chapter/like?bookid=" + bookId + "&chapterid=" + chapterId);
    }

    /** The detail screen of a book by resource type; the caller appends "&id=" and the book's id. */
    public static final String DETAIL_URL_5 = "pandareader://action/bookdetail?restype=5";
    public static final String DETAIL_URL_6 = "pandareader://action/bookdetail?restype=6";
    public static final String DETAIL_URL_8 = "pandareader://action/bookdetail?restype=8";
    public static final String DETAIL_URL_11 = "pandareader://action/bookdetail?restype=11";

    /** The page of recommended programs (each with its installsoft link). */
    public static final String SOFTWARE_COMMEND_URL = "/soft/commend";

    /** The book search of the older web screens; the caller appends the keyword. */
    public static final String SEARCH_URL = "/api/search/book?keyword=";

    /** A URL carrying this mark is loaded as it is (not put under the service's address again). */
    public static final String SKIP_RESOLVE_MARK = "resolve=0";

    /** A book's price record (the reader's free chapters; BookPriceBean). */
    public static String getBookPriceUrl(String bookId) {
        return com.baidu.shucheng91.common.UrlBuilder.bookPriceUrl(bookId);
    }
}
