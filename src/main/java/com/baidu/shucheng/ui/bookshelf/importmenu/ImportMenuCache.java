package com.baidu.shucheng.ui.bookshelf.importmenu;

/** The "recently read" text the import menu shows, kept until a book is renamed. */
public class ImportMenuCache {
    private static String recentText;

    static synchronized String getRecentText() {
        return recentText;
    }

    static synchronized void putRecentText(String text) {
        recentText = text;
    }

    public static synchronized void invalidate() {
        recentText = null;
    }
}
