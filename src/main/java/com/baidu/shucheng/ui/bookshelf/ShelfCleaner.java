package com.baidu.shucheng.ui.bookshelf;

/** Lets go of what the shelf gave the manager when the shelf's view goes. */
public class ShelfCleaner {

    public static void release(BookshelfManager manager) {
        if (manager == null) {
            return;
        }
        manager.setHandler(null);
        manager.getObservers().clear();
        manager.setOnLoadedListener(null);
    }
}
