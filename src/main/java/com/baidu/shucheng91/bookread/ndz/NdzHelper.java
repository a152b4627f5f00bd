package com.baidu.shucheng91.bookread.ndz;

import java.util.HashMap;
import java.util.Map;

/**
 * The chapter last opened in each NDZ book (by the book's path).
 */
public class NdzHelper {
    private static final Map<String, String> currentChapters = new HashMap<>();

    public static synchronized void setCurrentChapter(String bookPath, String chapterName) {
        currentChapters.put(bookPath, chapterName);
    }

    public static synchronized String getCurrentChapter(String bookPath) {
        return currentChapters.get(bookPath);
    }
}
