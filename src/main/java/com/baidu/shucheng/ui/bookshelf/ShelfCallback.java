package com.baidu.shucheng.ui.bookshelf;

/** Told when a shelf row changed the shelf's selection. */
public interface ShelfCallback {
    void notifyChanged();
}
