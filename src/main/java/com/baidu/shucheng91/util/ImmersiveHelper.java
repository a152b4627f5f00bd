package com.baidu.shucheng91.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * The status bar's look. "Dark" and "light mode" mean dark icons and text on a light bar
 * (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); false gives light icons. The names are the callers' names.
 */
public class ImmersiveHelper extends Utils {

    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setDarkStatusBar(Activity activity, boolean dark) {
        setStatusBarDarkMode(activity, dark);
    }

    public static void setStatusBarDark(Activity activity, boolean dark) {
        setStatusBarDarkMode(activity, dark);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        setStatusBarDarkMode(activity, light);
    }

    public static void applyStatusBarMode(Activity activity, boolean lightMode) {
        setStatusBarDarkMode(activity, lightMode);
    }

    public static void applyStatusBar(Activity activity, boolean lightMode) {
        setStatusBarDarkMode(activity, lightMode);
    }

    /** Back to the system's bar: light icons. */
    public static void restoreStatusBar(Activity activity) {
        setStatusBarDarkMode(activity, false);
    }

    public static void applyDefaultStatusBar(Activity activity) {
        restoreStatusBar(activity);
    }

    public static void applyTheme(Activity activity) {
        restoreStatusBar(activity);
    }

    /** Lays the window out under a translucent status bar, or back below it. */
    public static void setImmersive(Activity activity, boolean immersive) {
        if (activity == null) {
            return;
        }
        if (immersive) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
