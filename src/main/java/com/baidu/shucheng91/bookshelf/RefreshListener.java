package com.baidu.shucheng91.bookshelf;

/** Told when the shelf grid wants its books reloaded. */
public interface RefreshListener {
    void onRefresh();
}
