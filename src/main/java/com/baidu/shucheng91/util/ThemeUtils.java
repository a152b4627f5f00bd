package com.baidu.shucheng91.util;

import android.app.Activity;

import com.nd.android.pandareader.util.skin.SkinManager;

/** Applies the current skin to a screen. */
public class ThemeUtils {

    /** Applies the skin to every skinnable view of the activity's window. */
    public static void apply(Activity activity) {
        if (activity != null) {
            SkinManager.getInstance().applySkin(activity.getWindow().getDecorView());
        }
    }
}
