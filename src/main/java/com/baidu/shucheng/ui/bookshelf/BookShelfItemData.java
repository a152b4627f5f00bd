package com.baidu.shucheng.ui.bookshelf;

/** What a shelf row shows about its file. */
public interface BookShelfItemData {
    String getTitle();

    String getPath();
}
