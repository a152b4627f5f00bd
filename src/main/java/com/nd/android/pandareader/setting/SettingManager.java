package com.nd.android.pandareader.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.setting.ReaderSettings;

import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundStyle;
import lib.core.book.reader.background.BackgroundType;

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

    private static SharedPreferences backgroundPrefs() {
        return ApplicationInit.baseContext.getSharedPreferences("older_background", Context.MODE_PRIVATE);
    }

    /** The kind of the older screens' chosen background: 1 an image, 2 a colour. */
    public void setBackgroundType(int type) {
        backgroundPrefs().edit().putInt("type", type).apply();
    }

    /** The assets path of the older screens' chosen background image. */
    public void setBackgroundImage(String path) {
        backgroundPrefs().edit().putString("image", path).apply();
    }

    /**
     * A colour background: the reader's colour background of that colour becomes the page
     * background of the current mode (day or night); a colour the reader does not offer changes
     * nothing.
     */
    public void setBackgroundColor(int color) {
        for (BackgroundStyle style : BackgroundStyle.BACKGROUNDS) {
            if (style.getType() == BackgroundType.color && style.getColor() == color) {
                BackgroundManager.setStyle(style, ReaderSettings.isDayMode());
                return;
            }
        }
    }
}
