package com.baidu.shucheng91.bookread.text.textpanel.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** The page background picture as the page drawing keeps it (decoded once, dropped on a change). */
public class DrawUtils {
    private static Bitmap background;
    private static String backgroundPath;

    /** The picture at path, decoded once; null when it cannot be read. */
    public static synchronized Bitmap getBackground(String path) {
        if (background == null || !path.equals(backgroundPath)) {
            background = BitmapFactory.decodeFile(path);
            backgroundPath = path;
        }
        return background;
    }

    /** The picture changed: the next page draws it anew. */
    public static synchronized void resetBackground() {
        background = null;
        backgroundPath = null;
    }

    /** The page drawing starts for a reader screen (nothing is decoded before a page asks). */
    public static void init(android.content.Context context) {
        resetBackground();
    }

    /** The reader screen closes: the decoded picture is let go. */
    public static void release() {
        resetBackground();
    }

    /** The saved custom background of the current mode (WallpaperHelper), or null. */
    public static Bitmap getBackgroundBitmap() {
        return com.baidu.shucheng91.bookread.text.textpanel.background.WallpaperHelper.getWallpaper();
    }
}
