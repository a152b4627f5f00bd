package com.baidu.shucheng91.common.content;

import android.content.res.Resources;
import android.util.TypedValue;

/** Values of the current theme's attributes. */
public class AttrUtils {

    /** The colour the theme gives the attribute; black when the theme sets none. */
    public static int getThemeColor(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        if (theme != null && theme.resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF000000;
    }

    /** As getThemeColor. */
    public static int getColor(Resources.Theme theme, int attr) {
        return getThemeColor(theme, attr);
    }

    /** The drawable resource the theme gives the attribute; 0 when it sets none. */
    public static int getDrawable(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        if (theme != null && theme.resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }
}
