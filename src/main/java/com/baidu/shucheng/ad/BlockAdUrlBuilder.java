package com.baidu.shucheng.ad;

import com.baidu.shucheng91.common.UrlBuilder;

/** The "remove ads" offer page of a book on the book service. */
public class BlockAdUrlBuilder {

    public static String build(String bookId) {
        return UrlBuilder.build("/web/blockad?bookid=" + (bookId == null ? "" : bookId));
    }
}
