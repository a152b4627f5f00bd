package com.baidu.shucheng.ui.cloud;

/**
 * The shelf broadcasts under the names the favourites screen uses: a book's shelf state changed,
 * and books were deleted (their ids in EXTRA_BOOK_IDS).
 */
public class CloudBookActions extends BookshelfActions {
    public static final String ACTION_SHELF_CHANGED = ACTION_BOOK_STATE_CHANGED;
    public static final String ACTION_DELETE_BOOKS = "com.nd.android.pandareader.actionDeleteBooks";
    public static final String EXTRA_BOOK_IDS = "bookIds";
}
