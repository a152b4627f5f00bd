package com.baidu.shucheng91.setting.power;

import android.app.Activity;
import android.view.WindowManager;

import com.baidu.shucheng91.setting.ReaderSettings;

/**
 * Keeps the reader's screen on: while the reader's setting asks for it, or while something
 * reads on by itself (auto page turn, reading aloud: keepScreenOn). Off while paused or disabled.
 */
public class PowerSaveController {
    private final Activity activity;
    private boolean enabled = true;
    private boolean keepOn;

    public PowerSaveController(Activity activity) {
        this.activity = activity;
    }

    public void keepScreenOn(boolean keepOn) {
        this.keepOn = keepOn;
        refresh();
    }

    public void setKeepScreenOn(boolean keepOn) {
        keepScreenOn(keepOn);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /** Applies the setting and the reader's own request to the window. */
    public void refresh() {
        apply(enabled && (keepOn || ReaderSettings.isKeepScreenOn()));
    }

    /** The reader left the front: the screen may go off again. */
    public void pause() {
        apply(false);
    }

    private void apply(boolean on) {
        if (activity.getWindow() == null) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
