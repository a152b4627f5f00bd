/*
 * Serves app-wide settings from two sources. The reader's values (screen set, power mode, font
 * style) are passed straight to ReaderSettings. The night-mode lock, tip reset and input-limit
 * flags are read from the private "setting" preferences file on each call. The instance getters
 * need getInstance, while the static ones need no instance.
 */
package com.baidu.shucheng91.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/**
 * The app-wide settings that screens outside the reader read. Values the reader owns are taken
 * from ReaderSettings; the others live in the "setting" preferences file.
 */
public class AppSettings {
    private static AppSettings instance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling at the same
     * moment get the same object.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * 0 is portrait, 1 is landscape.
     */
    public static int getScreenOrientation() {
        return ReaderSettings.getReadScreenSet();
    }

    public static int getScreenMode() {
        // Returns the same read-screen value as getScreenOrientation, so the two always agree.
        return ReaderSettings.getReadScreenSet();
    }

    public static int getPowerMode() {
        return ReaderSettings.getMode();
    }

    public static String getTypefaceName() {
        return ReaderSettings.getFontStyle();
    }

    public static void setTypefaceName(String name) {
        ReaderSettings.setFontStyle(name);
    }

    public boolean isNightModeLocked() {
        return prefs().getBoolean("nightModeLocked", false);
    }

    public boolean shouldResetTips() {
        return prefs().getBoolean("resetTips", false);
    }

    public boolean isLimitEnabled() {
        // Defaults to true, so input is limited until the flag is written false; shouldLimitInput
        // and isInputLimitEnabled both return this same value.
        return prefs().getBoolean("inputLimit", true);
    }

    public boolean shouldLimitInput() {
        return isLimitEnabled();
    }

    public boolean isInputLimitEnabled() {
        return isLimitEnabled();
    }
}
