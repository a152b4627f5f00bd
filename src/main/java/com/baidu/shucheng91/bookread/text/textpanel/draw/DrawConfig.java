package com.baidu.shucheng91.bookread.text.textpanel.draw;

public class DrawConfig {
    /**
     * Set while the page reserves room for its header row.
     */
    public static boolean reserveHeader;

    /** Whether the drawing state was set up for the open book (the reader clears it on create). */
    public static boolean initialized;
    /** The book is read from a CMRead link. */
    public static boolean cmRead;

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static void setCmRead(boolean value) {
        cmRead = value;
    }

    /** Sets whether the page reserves room for its header row. */
    public static void setFlag(boolean reserve) {
        reserveHeader = reserve;
    }
}
