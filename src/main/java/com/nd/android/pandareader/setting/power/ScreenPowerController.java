/*
 * Sets or clears the keep-screen-on flag of the given activity's window; apply reads the reader's
 * keep-screen-on setting and passes it to setKeepAwake.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.view.WindowManager;

import com.baidu.shucheng91.setting.ReaderSettings;

/**
 * Keeps the reading screen awake when the reader's setting asks for it.
 */
public class ScreenPowerController {
    private final Activity activity;

    public ScreenPowerController(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        setKeepAwake(ReaderSettings.isKeepScreenOn());
    }

    public void setKeepAwake(boolean isAwake) {
        // A null activity, or one without a window, is left untouched.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (isAwake) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
