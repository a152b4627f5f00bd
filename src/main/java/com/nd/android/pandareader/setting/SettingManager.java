package com.nd.android.pandareader.setting;

import com.baidu.shucheng91.setting.ReaderSettings;

/**
 * The older screens' view of the reader settings; the values themselves are kept by
 * ReaderSettings.
 */
public class SettingManager {
    private static SettingManager instance;

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public int getPowerMode() {
        return ReaderSettings.getMode();
    }

    /**
     * The brightness to restore when power saving is off: -1 while it follows the system,
     * otherwise the reader's brightness in percent.
     */
    public int getPowerSetting() {
        return ReaderSettings.isFollowSystemBrightness() ? -1 : ReaderSettings.getScreenBrightness();
    }
}
