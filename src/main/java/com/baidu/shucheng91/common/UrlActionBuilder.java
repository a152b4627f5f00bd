package com.baidu.shucheng91.common;

/**
 * The URL an action link asks for: a book-service path becomes its full URL with the common
 * parameters.
 */
public class UrlActionBuilder {

    public static String build(String url) {
        return UrlBuilder.build(url);
    }
}
