package com.baidu.shucheng91.bookshelf;

/** Told when the shelf grid closes an open folder (the argument is the folder's position). */
public interface CloseFolderListener {
    void onCloseFolder(int position);
}
