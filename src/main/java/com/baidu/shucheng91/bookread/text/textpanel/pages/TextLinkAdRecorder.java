package com.baidu.shucheng91.bookread.text.textpanel.pages;

import java.util.HashSet;
import java.util.Set;

/** The chapters whose end text-link ad was watched (it is not offered there again this run). */
public class TextLinkAdRecorder {
    private static final TextLinkAdRecorder INSTANCE = new TextLinkAdRecorder();
    private final Set<String> watched = new HashSet<>();

    public static TextLinkAdRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void markWatched(String bookId, String chapterId) {
        watched.add(bookId + "|" + chapterId);
    }

    public synchronized boolean isWatched(String bookId, String chapterId) {
        return watched.contains(bookId + "|" + chapterId);
    }
}
