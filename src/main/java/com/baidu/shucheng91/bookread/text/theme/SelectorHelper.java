package com.baidu.shucheng91.bookread.text.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** The reader menus' state selectors (see ThemeUtils): normal first, selected second. */
public class SelectorHelper extends ThemeUtils {

    public static Drawable createSelector(Drawable normal, Drawable selected) {
        return createDrawableSelector(normal, selected);
    }

    public static ColorStateList createColorSelector(int normalColor, int selectedColor) {
        return ThemeUtils.createColorSelector(normalColor, selectedColor);
    }
}
