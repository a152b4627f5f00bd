package com.nd.android.pandareader.common;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.baidu.shucheng91.common.DrawableUtils;

/** Images read from files for the older screens. */
public class ImageUtils {

    /** The image file as a drawable; null when it cannot be read. */
    public static Drawable loadDrawable(String path) {
        return path == null ? null : DrawableUtils.toDrawable(BitmapFactory.decodeFile(path));
    }

    /** Recycles the bitmap that a bitmap drawable holds. */
    public static void recycle(Drawable drawable) {
        DrawableUtils.recycleDrawable(drawable);
    }
}
