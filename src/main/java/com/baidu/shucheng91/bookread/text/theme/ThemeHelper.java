/*
 * Adapts the ThemeUtils selectors to a selected-first argument order and adds three-state lists
 * for drawables and colours, where a disabled state outranks selected and normal is the fallback.
 */
package com.baidu.shucheng91.bookread.text.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * State lists of the reader menu's items: the selected form comes first here, and the three-state
 * forms take normal, selected and disabled.
 */
public class ThemeHelper extends ThemeUtils {

    /**
     * Only swaps the arguments before calling createDrawableSelector, so checked also shows the
     * selected form.
     */
    public static Drawable createSelectedStateList(Drawable selected, Drawable normal) {
        return createDrawableSelector(normal, selected);
    }

    public static ColorStateList createSelectedStateList(int selectedColor, int normalColor) {
        return createColorSelector(normalColor, selectedColor);
    }

    public static Drawable createStateList(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so a disabled item shows disabled
        // even while selected; the empty set last catches everything else.
        drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    public static ColorStateList createStateList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
                new int[] {disabledColor, selectedColor, normalColor});
    }
}
