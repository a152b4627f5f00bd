/*
 * Lazily builds one shared instance that holds the display size in pixels. It reads the metrics
 * once, from the app's base context if that is set, otherwise from the system resources, and the
 * public fields then keep those values.
 */
package com.baidu.shucheng91.common;

import android.util.DisplayMetrics;

import com.baidu.shucheng91.ApplicationInit;

/** The screen's size in pixels (width = screenWidth, height = screenHeight), read at first use. */
public class ScreenInfo {

    private static ScreenInfo instance;

    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;

    public static synchronized ScreenInfo getInstance() {
        if (instance == null) {
            instance = new ScreenInfo();
            // Without a base context, the system display metrics still give a size, so early
            // callers get non-zero values rather than a crash.
            DisplayMetrics metrics = ApplicationInit.baseContext != null
                    ? ApplicationInit.baseContext.getResources().getDisplayMetrics()
                    : android.content.res.Resources.getSystem().getDisplayMetrics();
            instance.width = instance.screenWidth = metrics.widthPixels;
            instance.height = instance.screenHeight = metrics.heightPixels;
        }
        return instance;
    }
}
