package com.baidu.shucheng91.bookread;

/**
 * Whether the reader's menu is on screen: the reading screen tells it when the menu opens and when
 * it closes.
 */
public final class ReaderMenuState {

    private static volatile boolean menuShown;

    private ReaderMenuState() {
    }

    public static void onMenuShown() {
        menuShown = true;
    }

    public static void onMenuDismissed() {
        menuShown = false;
    }
}
