package com.baidu.shucheng91.bookshelf;

/** Set on the shelf grid for a book dragged out of an open folder. */
public interface MoveOutFileListener {
}
