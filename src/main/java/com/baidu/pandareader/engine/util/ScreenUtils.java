package com.baidu.pandareader.engine.util;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.Logger;

/** The name part of the callers use for {@link Utils}: the same helpers under another name. */
public class ScreenUtils extends Utils {

    /**
     * Loads the app's native library of that name. The build ships none (their Java interfaces do
     * the work), so a missing library is only logged.
     */
    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Logger.d("ScreenUtils", "no native library " + name);
        }
    }

    private static int screenWidth;
    private static int screenHeight;

    /** Reads the screen's size from the screen a view is shown on. */
    public static void init(android.content.Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Lays the screen's window out and draws it again (refreshScreen = refresh). */
    public static void refresh(android.app.Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        android.view.View decor = activity.getWindow().getDecorView();
        decor.requestLayout();
        decor.invalidate();
    }

    public static void refreshScreen(android.app.Activity activity) {
        refresh(activity);
    }
}
