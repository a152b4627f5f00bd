package com.baidu.shucheng91.bookread.ndb;

/** The screen size the magazine reader lays its pages out for (0 until a reader sets it). */
public class ScreenSize {
    public static int width;
    public static int height;

    public static void reset() {
        width = 0;
        height = 0;
    }
}
