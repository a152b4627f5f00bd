package com.baidu.shucheng91.bookread.text.textpanel.draw;

public class DrawConfig {
    /**
     * Set while the page reserves room for its header row.
     */
    public static boolean reserveHeader;

    /** Sets whether the page reserves room for its header row. */
    public static void setFlag(boolean reserve) {
        reserveHeader = reserve;
    }
}
