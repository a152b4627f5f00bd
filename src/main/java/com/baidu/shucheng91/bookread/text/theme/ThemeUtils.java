package com.baidu.shucheng91.bookread.text.theme;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.SeekBar;

/**
 * Colours and state drawables of the reader's menus made from a reading theme.
 */
public class ThemeUtils {

    /** A colour that is selectedColor while selected (or checked), else normalColor. */
    public static ColorStateList createColorSelector(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][] {{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
                new int[] {selectedColor, selectedColor, normalColor});
    }

    /** A drawable that is selected while selected (or checked), else normal. */
    public static Drawable createDrawableSelector(Drawable normal, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        drawable.addState(new int[] {android.R.attr.state_checked}, selected);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    /** Colours a seek bar's track and thumb with the theme's accent (and its background, when asked). */
    public static void applySeekBarTheme(ReadTheme theme, SeekBar seekBar, boolean withBackground) {
        if (seekBar == null) {
            return;
        }
        seekBar.getProgressDrawable().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_IN);
        if (seekBar.getThumb() != null) {
            seekBar.getThumb().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_IN);
        }
        if (withBackground) {
            seekBar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }
}
