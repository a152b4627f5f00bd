package com.baidu.shucheng91.favorite;

import android.text.TextUtils;

import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/** The favourites (bookmarks and read places of the shelf's books). */
public class FavoriteManager {
    private static final FavoriteManager instance = new FavoriteManager();
    private long loadedAt;

    public static FavoriteManager getInstance() {
        return instance;
    }

    /** Marks what was read from the favourites as stale: the next look-up reads them again. */
    public void reload() {
        loadedAt = 0;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    /** The chapter of the book's known catalogue with that id (FavoriteHelper), or null. */
    public static ZoneChapter findChapter(String bookId, String chapterId) {
        return FavoriteHelper.findChapter(bookId, chapterId);
    }

    /** The chapter at that index (as text) of the book's known catalogue, or null. */
    public static ZoneChapter findChapterByIndex(String bookId, String chapterIndex) {
        return FavoriteHelper.getChapter(bookId, chapterIndex);
    }

    /** Whether the reader holds the book as a favourite (FavoriteCache). */
    public static boolean isFavorite(String bookId) {
        return FavoriteCache.isFavorite(bookId);
    }

    /** = isFavorite: the reader has collected the book (the batch buy then needs no sign-in check). */
    public static boolean isCollected(String bookId) {
        return isFavorite(bookId);
    }

    /**
     * The book's download menu is off: its catalogue is known and the book is no longer on sale
     * (status 2 or 3).
     */
    public static boolean isMenuDisabled(String bookId) {
        BookChapterCatalogBean bean = getChapterCatalog(bookId);
        return bean != null && (bean.getStatus() == 2 || bean.getStatus() == 3);
    }

    /** The book's catalogue information kept for it (CacheLoader); null when none. */
    public static BookChapterCatalogBean getChapterCatalog(String bookId) {
        return bookId == null ? null : CacheLoader.getChapterCatalog(bookId);
    }

    /** The book is free to VIP members for a time (its catalogue has a VIP period). */
    public static boolean isVip(String bookId) {
        BookChapterCatalogBean bean = getChapterCatalog(bookId);
        return bean != null && !TextUtils.isEmpty(bean.getVipTimeInfo());
    }

    /** The book is free for a time to everyone (its catalogue has an active period). */
    public static boolean isActive(String bookId) {
        BookChapterCatalogBean bean = getChapterCatalog(bookId);
        return bean != null && !TextUtils.isEmpty(bean.getActiveinfo());
    }

    /** = isVip: the book is free to VIP members for a time. */
    public static boolean isVipFree(String bookId) {
        return isVip(bookId);
    }

    /** The book is read free with ads (its catalogue has an ad type other than "0"). */
    public static boolean isAdFree(String bookId) {
        BookChapterCatalogBean bean = getChapterCatalog(bookId);
        return bean != null && !TextUtils.isEmpty(bean.getAd_type()) && !"0".equals(bean.getAd_type());
    }

    /** = isActive: the book is free to everyone for a time. */
    public static boolean isFreeBook(String bookId) {
        return isActive(bookId);
    }

    /** = getChapterCatalog. */
    public static BookChapterCatalogBean getCatalog(String bookId) {
        return getChapterCatalog(bookId);
    }

    /** The number of chapters in the book's known catalogue (FavoriteHelper; 0 when none). */
    public static int getChapterCount(String bookId) {
        return FavoriteHelper.getChapterCount(bookId);
    }

    /** The shelf's entry of the book with that id, or null when it is not on the shelf. */
    public static FavoriteBook findBook(String bookId) {
        String path = bookId == null ? null
                : com.baidu.shucheng.ui.bookshelf.BookshelfManager.getInstance().getBookIds().get(bookId);
        return path == null ? null : new FavoriteBook(path, bookId, null, 0);
    }
}
