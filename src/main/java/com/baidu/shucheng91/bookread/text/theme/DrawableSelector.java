package com.baidu.shucheng91.bookread.text.theme;

import android.graphics.drawable.Drawable;

/** A drawable that shows selected while selected (or checked), else normal (see ThemeUtils). */
public class DrawableSelector extends ThemeUtils {

    public static Drawable create(Drawable normal, Drawable selected) {
        return createDrawableSelector(normal, selected);
    }
}
