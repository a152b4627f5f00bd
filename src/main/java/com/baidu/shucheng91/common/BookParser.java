package com.baidu.shucheng91.common;

import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.util.Utils;

import java.util.Map;

/** Reads the book a book link names (its "id", or "bookid", parameter). */
public class BookParser {

    public static Book parse(String url) {
        Book book = new Book();
        if (url == null) {
            return book;
        }
        Map<String, String> params = Utils.parseUrlParams(url);
        String id = params.get("id");
        book.setBookId(id != null ? id : params.get("bookid"));
        return book;
    }
}
