package com.baidu.shucheng.ui.bookshelf;

import java.util.List;

/** Checks of the shelf's state (see ShelfMode) and contents. */
public class BookshelfEmptyChecker {

    public static boolean isEditing(int state) {
        return ShelfMode.isEditing(state);
    }

    /** Whether the edit controls show (the shelf is in edit mode). */
    public static boolean check(int state) {
        return isEditing(state);
    }

    /** No books on the shelf. */
    public static boolean isEmpty(List<?> shelfData) {
        return shelfData == null || shelfData.isEmpty();
    }
}
