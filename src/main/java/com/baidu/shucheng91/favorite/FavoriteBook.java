package com.baidu.shucheng91.favorite;

import java.io.Serializable;

/**
 * A book on the shelf as the search page matches it: its file path, the book id it was fetched
 * under (empty for a local file), the site and the book type.
 */
public class FavoriteBook implements Serializable {
    public String path;
    public String bookId;
    public String siteId;
    public int bookType;

    public FavoriteBook(String path, String bookId, String siteId, int bookType) {
        this.path = path;
        this.bookId = bookId;
        this.siteId = siteId;
        this.bookType = bookType;
    }
}
