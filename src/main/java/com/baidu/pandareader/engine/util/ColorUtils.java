package com.baidu.pandareader.engine.util;

/**
 * Colour helpers of the page engine.
 */
public class ColorUtils {

    /** The colour with its alpha replaced (0..255). */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }
}
