package com.baidu.shucheng91.setting.power;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.baidu.shucheng91.setting.ReaderSettings;

/**
 * Power saving: in save-power mode the screens dim their window to the reader's brightness; in
 * system mode the window follows the system brightness.
 */
public class SavePower {
    public static final int MODE_SYSTEM = 0;
    public static final int MODE_SAVE_POWER = 1;
    public static final int defaultMode = MODE_SYSTEM;
    /**
     * Message the base screens send to their mode handler to apply save-power mode.
     */
    public static final int MSG_SAVE_POWER = 0x5001;

    private static SavePower instance;
    private static final PowerState powerState = new PowerState();

    public static synchronized SavePower getInstance() {
        if (instance == null) {
            instance = new SavePower();
        }
        return instance;
    }

    public static PowerState getPowerState() {
        return powerState;
    }

    public static int getMode(Context context) {
        return ReaderSettings.getMode();
    }

    public void start() {
        powerState.setMode(MODE_SAVE_POWER);
        powerState.started = true;
    }

    /**
     * Applies the save-power brightness to the window.
     */
    public static void apply(Activity activity) {
        applyBrightness(activity, ReaderSettings.getScreenBrightness());
    }

    /**
     * Puts the window back to the given brightness (percent); a negative value means the system's.
     */
    public static void restore(Activity activity, int brightness) {
        if (brightness < 0) {
            applySystemBrightness(activity);
        } else {
            applyBrightness(activity, brightness);
        }
    }

    /**
     * Called when a screen pauses: it gives the window back to the system brightness and, when
     * asked, stops power saving until the next start.
     */
    public void handlePause(Activity activity, boolean restoreWindow, boolean stop) {
        if (restoreWindow && activity != null) {
            applySystemBrightness(activity);
        }
        if (stop) {
            powerState.started = false;
        }
    }

    public void restoreBrightness() {
        powerState.setMode(MODE_SYSTEM);
    }

    public static void applySystemBrightness(Activity activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * brightness is a percentage, 0..100.
     */
    public static void applyBrightness(Activity activity, int brightness) {
        int percent = Math.max(1, Math.min(100, brightness));
        setWindowBrightness(activity, percent / 100f);
    }

    private static void setWindowBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The power state to keep across a restart: its mode and whether saving was running.
     */
    public static Parcelable getSystemSetting() {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", powerState.getMode());
        bundle.putBoolean("started", powerState.started);
        return bundle;
    }

    public static class PowerState {
        private int mode = defaultMode;
        private boolean started;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
