package com.baidu.shucheng.ui.bookshelf;

import com.baidu.shucheng.ui.bookshelf.adapter.ShelfAdapter;

/** Tells the shelf's adapter which folder it shows. */
public class ShelfFolderBinder {

    public static void bind(ShelfAdapter adapter, String folderPath) {
        if (adapter != null) {
            adapter.setFolderPath(folderPath);
        }
    }
}
