package com.baidu.shucheng91.common;

import android.text.TextUtils;

import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.util.Utils;

import java.util.Map;

/**
 * Books named by links.
 */
public class BookHelper {

    /** The book a link names (its bookid, and restype when given); null when it names none. */
    public static Book findBook(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> params = Utils.parseUrlParams(url);
        String bookId = params.get("bookid");
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Book book = new Book();
        book.setBookId(bookId);
        book.setResType(Utils.parseInt(params.get("restype"), 0));
        return book;
    }

    /** The online NDB book with that id (ListenBookNdAction's name for MagazineFactory.getBook). */
    public static com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo findMagazine(String bookId) {
        return MagazineFactory.getBook(bookId);
    }

    /** The community (sns) page a link names: the link itself; null when it is empty. */
    public static String resolveSnsUrl(String url) {
        return TextUtils.isEmpty(url) ? null : url.trim();
    }
}
