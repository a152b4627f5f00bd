package com.baidu.shucheng91.bookread.text.textpanel.draw;

import java.util.HashMap;
import java.util.Map;

/**
 * Measured text widths that the text panel keeps between pages.
 */
public class TextDrawHelper {
    private static final Map<String, Float> widthCache = new HashMap<>();

    public static synchronized void clearCache() {
        widthCache.clear();
    }

    /**
     * Puts the drawing state back to its defaults: nothing is measured and no header is reserved.
     */
    public static synchronized void reset() {
        widthCache.clear();
        DrawConfig.reserveHeader = false;
    }

    /** = clearCache (the font changed). */
    public static void clear() {
        clearCache();
    }
}
