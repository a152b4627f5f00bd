package com.baidu.shucheng91.common;

import android.app.Activity;
import android.view.WindowManager;

/** The brightness of an activity's window. */
public class ScreenBrightness {

    /** 0..255 sets the window's brightness; a negative value follows the system's again. */
    public static void setBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, Math.min(brightness, 255)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
