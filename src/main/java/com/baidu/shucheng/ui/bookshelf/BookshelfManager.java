package com.baidu.shucheng.ui.bookshelf;

import android.os.Handler;

/**
 * The shelf's shared state. Other screens reach the shelf through its handler, which is null
 * while no shelf is showing.
 */
public class BookshelfManager {
    private static BookshelfManager instance;
    private Handler handler;

    public static synchronized BookshelfManager getInstance() {
        if (instance == null) {
            instance = new BookshelfManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
