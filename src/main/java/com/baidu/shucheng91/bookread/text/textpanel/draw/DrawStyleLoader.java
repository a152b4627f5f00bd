package com.baidu.shucheng91.bookread.text.textpanel.draw;

/**
 * Reloads the drawing state for a chapter file before the pages are drawn again: the measured
 * text widths are dropped (the style may have changed).
 */
public class DrawStyleLoader {

    public static void load(String chapterFile) {
        TextDrawHelper.clearCache();
    }
}
