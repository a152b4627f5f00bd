package com.baidu.shucheng91.favorite;

/** A local favourite: a shelf book fetched under a book id, as the upload screen lists it. */
public class FavoriteItem extends FavoriteBook {
    public String bookName;

    public FavoriteItem(String path, String bookId, String bookName) {
        super(path, bookId, "", 0);
        this.bookName = bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }
}
