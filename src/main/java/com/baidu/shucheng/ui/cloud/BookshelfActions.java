package com.baidu.shucheng.ui.cloud;

/**
 * The actions of the broadcasts about books on the shelf.
 */
public class BookshelfActions {
    /** A book's state on the shelf changed (added, removed, downloaded). */
    public static final String ACTION_BOOK_STATE_CHANGED = "com.nd.android.pandareader.actionBookStateChanged";
}
