package com.baidu.shucheng.base;

import java.io.File;

/** A page that shows the shelf's files. */
public interface ShelfPage {

    /** What the shelf tells the page that shows it. */
    interface Callback {
        void onFileChanged(File file);

        void onRefreshStart();

        void onDragStart();

        void onDragEnd();
    }
}
