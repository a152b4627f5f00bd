package com.baidu.shucheng91.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Bitmap helpers under the callers' names; the rest are those of {@link DrawableUtils}. */
public class BitmapUtil extends DrawableUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return toBitmap(drawable);
    }

    public static DrawableSize getBitmapSize(int resId) {
        return getDrawableSize(resId);
    }

    public static DrawableSize getImageSize(int resId) {
        return getDrawableSize(resId);
    }

    public static boolean isInvalid(Bitmap bitmap) {
        return isInvalidBitmap(bitmap);
    }

    public static boolean isRecycled(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return isInvalidBitmap(bitmap);
    }

    public static boolean isDrawableInvalid(Drawable drawable) {
        return isInvalid(drawable);
    }

    public static boolean isDrawableInvalid(Bitmap bitmap) {
        return isInvalidBitmap(bitmap);
    }

    /** The bitmap the state list shows in the state, or in the fallback state when it shows none. */
    public static Bitmap getStateBitmap(StateListDrawable drawable, int[] state, int[] fallbackState) {
        if (drawable == null) {
            return null;
        }
        drawable.setState(state);
        Drawable current = drawable.getCurrent();
        if (current == null) {
            drawable.setState(fallbackState);
            current = drawable.getCurrent();
        }
        return toBitmap(current);
    }
}
