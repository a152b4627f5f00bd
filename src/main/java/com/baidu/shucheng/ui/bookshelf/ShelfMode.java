package com.baidu.shucheng.ui.bookshelf;

/** The shelf's modes: showing the books, or editing them (picking, moving, deleting). */
public class ShelfMode {
    public static final int NORMAL = 0;
    public static final int EDITING = 1;

    public static boolean isEditing(int mode) {
        return mode == EDITING;
    }
}
