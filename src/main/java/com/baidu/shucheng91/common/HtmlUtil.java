package com.baidu.shucheng91.common;

/**
 * Small helpers for the HTML that the web views show.
 */
public class HtmlUtil {

    /**
     * The url without surrounding blanks; null stays null.
     */
    public static String normalizeUrl(String url) {
        return url == null ? null : url.trim();
    }
}
