package com.baidu.shucheng.ui.bookshelf.importmenu;

import java.util.ArrayList;
import java.util.List;

/** The books recommended on the shelf for the book read last; a newly opened book drops them. */
public class RecommendRegistry {
    private static final RecommendRegistry instance = new RecommendRegistry();
    private final List<String> bookIds = new ArrayList<>();

    public static RecommendRegistry getInstance() {
        return instance;
    }

    public synchronized void clear() {
        bookIds.clear();
    }
}
