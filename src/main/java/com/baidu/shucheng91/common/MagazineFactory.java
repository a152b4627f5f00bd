package com.baidu.shucheng91.common;

import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;

/**
 * The online NDB book or comic a link's id names; its screen loads the rest from the book service.
 */
public class MagazineFactory {

    public static MagazineInfo getBook(String bookId) {
        return new MagazineInfo(bookId);
    }

    public static MagazineInfo getComic(String comicId) {
        return new MagazineInfo(comicId);
    }
}
