package com.baidu.pandareader.engine.util;

/** The page engine's name for the screen helpers (Utils), with its colour helper. */
public class EngineUtils extends ScreenUtils {

    /** The colour with its alpha replaced (0..255). */
    public static int applyAlpha(int color, int alpha) {
        return ColorUtils.withAlpha(color, alpha);
    }
}
