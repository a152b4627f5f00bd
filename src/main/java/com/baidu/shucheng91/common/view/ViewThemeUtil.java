package com.baidu.shucheng91.common.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Redraws a view tree in the current theme's state colours. (ViewStyler callers point here.)
 */
public final class ViewThemeUtil {

    private ViewThemeUtil() {
    }

    public static void apply(View view) {
        if (view == null) {
            return;
        }
        view.refreshDrawableState();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
        view.invalidate();
    }
}
