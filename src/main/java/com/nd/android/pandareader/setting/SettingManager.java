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

    // ---- the older theme screen (SettingTheme): the day and night schemes and its switches ----

    private static SharedPreferences themePrefs() {
        return ApplicationInit.baseContext.getSharedPreferences("older_theme", Context.MODE_PRIVATE);
    }

    private static String mode(boolean day) {
        return day ? "day_" : "night_";
    }

    /** Keeps the scheme as the day's or the night's: its name, colours, text size, spacings, images. */
    public void setModeScheme(boolean day, ColorScheme scheme) {
        String m = mode(day);
        themePrefs().edit().putString(m + "scheme", scheme.getName())
                .putInt(m + "background", scheme.getBackgroundColor())
                .putInt(m + "text_color", scheme.getTextColor())
                .putInt(m + "text_size", scheme.getTextSize())
                .putInt(m + "line_spacing", scheme.getLineSpacing())
                .putInt(m + "paragraph_spacing", scheme.getParagraphSpacing())
                .putString(m + "background_image", scheme.getType() == 1 ? scheme.getImagePath() : null).apply();
    }

    public String getDaySchemeName() {
        return themePrefs().getString("day_scheme", "Day");
    }

    public String getNightSchemeName() {
        return themePrefs().getString("night_scheme", "Night");
    }

    public String getCurrentSchemeName() {
        return isDayMode() ? getDaySchemeName() : getNightSchemeName();
    }

    /** The mode's background and text colours. */
    public int[] getDayColors() {
        return colors(true);
    }

    public int[] getNightColors() {
        return colors(false);
    }

    private int[] colors(boolean day) {
        return new int[] {themePrefs().getInt(mode(day) + "background", day ? 0xFFFFFFFF : 0xFF000000),
                themePrefs().getInt(mode(day) + "text_color", day ? 0xFF000000 : 0xFF9E9E9E)};
    }

    /** The mode's text size step (-1 when none was chosen). */
    public int getDayTextSize() {
        return themePrefs().getInt("day_text_size", -1);
    }

    public int getNightTextSize() {
        return themePrefs().getInt("night_text_size", -1);
    }

    /** The mode's line spacing (-1 when none was chosen). */
    public int getDayLineSpacing() {
        return themePrefs().getInt("day_line_spacing", -1);
    }

    public int getNightLineSpacing() {
        return themePrefs().getInt("night_line_spacing", -1);
    }

    public int getDayParagraphSpacing() {
        return themePrefs().getInt("day_paragraph_spacing", -1);
    }

    public int getNightParagraphSpacing() {
        return themePrefs().getInt("night_paragraph_spacing", -1);
    }

    /** The mode's background image (null for a colour background). */
    public String getDayBackgroundImage() {
        return themePrefs().getString("day_background_image", null);
    }

    public String getNightBackgroundImage() {
        return themePrefs().getString("night_background_image", null);
    }

    /** Texture and border images: the older schemes have none. */
    public String getDayTextureImage() {
        return null;
    }

    public String getNightTextureImage() {
        return null;
    }

    public String getDayBorderImage() {
        return null;
    }

    public String getNightBorderImage() {
        return null;
    }

    public boolean isDayMode() {
        return ReaderSettings.isDayMode();
    }

    public void setDayMode(boolean day) {
        ReaderSettings.setDayMode(day);
    }

    /** The mode the user last chose (a mode only previewed is not saved). */
    public boolean isSavedDayMode() {
        return themePrefs().getBoolean("saved_day_mode", true);
    }

    public void saveDayMode(boolean day) {
        themePrefs().edit().putBoolean("saved_day_mode", day).apply();
    }

    /** Shows the current mode on the screen: its skin follows the mode. */
    public void applyDayMode(android.app.Activity activity) {
        if (activity instanceof com.baidu.shucheng91.BaseActivity) {
            ((com.baidu.shucheng91.BaseActivity) activity).onSkinChanged(!isDayMode());
        }
    }

    public boolean isGravitySwitchEnabled() {
        return themePrefs().getBoolean("gravity_switch", false);
    }

    public void setGravitySwitchEnabled(boolean enabled) {
        themePrefs().edit().putBoolean("gravity_switch", enabled).apply();
    }

    /** How a shake changes the skin: 0 at random, 1 in order. */
    public int getSkinSwitchMode() {
        return themePrefs().getInt("skin_switch_mode", 0);
    }

    public void setSkinSwitchMode(int mode) {
        themePrefs().edit().putInt("skin_switch_mode", mode).apply();
    }

    public boolean isSchemeInitialized() {
        return themePrefs().getBoolean("scheme_initialized", false);
    }

    public void setSchemeInitialized(boolean initialized) {
        themePrefs().edit().putBoolean("scheme_initialized", initialized).apply();
    }

    /** Non-zero: the scheme files are to be read again. */
    public int getReloadFlag() {
        return themePrefs().getInt("reload_flag", 0);
    }

    public void setReloadFlag(int flag) {
        themePrefs().edit().putInt("reload_flag", flag).apply();
    }

    public boolean isSchemesChanged() {
        return themePrefs().getBoolean("schemes_changed", false);
    }

    public void setSchemesChanged(boolean changed) {
        themePrefs().edit().putBoolean("schemes_changed", changed).apply();
    }

    public boolean isCurrentSchemeStored() {
        return themePrefs().getBoolean("current_scheme_stored", false);
    }

    public void markCurrentSchemeStored() {
        themePrefs().edit().putBoolean("current_scheme_stored", true).apply();
    }
}
