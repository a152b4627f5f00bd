/*
 * Keeps the reader app's persistent preferences as static getters and setters over several
 * SharedPreferences files: mostly the "setting" file, plus "font", "action", "permission",
 * "rollstyle" and one file per roll-speed key. Each setter writes through an editor and apply(),
 * so the next read sees the new value at once. A few values are also mirrored in static boxed
 * caches; these stay null until first read, and the matching setters and resetSettings keep them
 * in step with the store. Layout getters combine the format type, header switches and page-turn
 * mode into padding and spacing values. Roll speed maps a stored slider value onto a range chosen
 * by the page-turn style, and the methods near the end forward to the main ones under the names
 * other screens use.
 */
package com.baidu.shucheng91.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.pandareader.engine.pageturn.PageTurnHelper;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.text.textpanel.draw.DrawConfig;
import com.baidu.shucheng91.setting.power.SavePower;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import common.core.base.frame.api.SettingsReset;
import common.helper.android.app.data.ExtraSettings;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.InputStream;

/**
 * Nearly every member is static. Only resetSettings, reset, the account switches and the layout
 * aliases are instance methods, so only those need the object returned by getInstance.
 */
public class ReaderSettings {
    private static ReaderSettings instance;
    /**
     * A value of 0 means not loaded yet. getLastDate therefore rereads the store on every call
     * while it stays 0, which includes the case where the stored date itself is 0.
     */
    private static long lastDateCache = 0L;
    /**
     * These preference files are opened when the class is first loaded.
     * ApplicationInit.baseContext must already be set before any member of this class is touched,
     * or the static initializer fails with a NullPointerException.
     */
    private static SharedPreferences settingsPrefs = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    private static SharedPreferences fontPrefs = ApplicationInit.baseContext.getSharedPreferences("font", Context.MODE_PRIVATE);
    private static SharedPreferences actionPrefs = ApplicationInit.baseContext.getSharedPreferences("action", Context.MODE_PRIVATE);
    /**
     * Filled only when getInstance creates the singleton. getDensityDpi returns 0 until then, and
     * releaseInstance leaves the last value in place.
     */
    private static int densityDpi = 0;
    /**
     * Indexed by format types 0 to 3, and getVerticalSpace passes the chosen entry through
     * Utils.dipToPx. Format type 4 never reads this array and uses the customized value instead.
     */
    public static final float[] verticalSpaces = {31.5f, 22.5f, 15.0f, 12.5f};
    /**
     * Parallel to verticalSpaces: entry i is used for format type i by getParagraphSpaceDp, so
     * both arrays must keep four entries to cover types 0 to 3.
     */
    private static final float[] paragraphSpaces = {6.5f, 4.5f, 3.0f, 2.5f};
    /**
     * Boxed caches: null means the key has not been read yet. The matching getter loads the value
     * once, and its setter writes both the store and the cache, so later reads skip the
     * preferences lookup.
     */
    private static Boolean isNeedLastReadCache = null;
    private static Boolean showLastReadCache = null;
    private static Integer readScreenSet = null;
    private static Integer formatTypeCache = null;
    private static Integer customizedLeftRightPaddingCache = null;
    private static Boolean lockSortCache = null;
    private static Boolean shelfModeCache = null;
    /**
     * Wall-clock time in ms of the last setShelfMode call. It is 0 until the first call.
     */
    private static long shelfModeChangedTime;
    private static SharedPreferences permissionPrefs = ApplicationInit.baseContext.getSharedPreferences("permission", Context.MODE_PRIVATE);
    /**
     * Kept as a pair with the next field. setPageTurningMode and resetSettings update both, while
     * isSimulatedPageTurn derives the flag from the mode only while the flag is still null.
     */
    private static Integer pageTurningModeCache = null;
    private static Boolean pageTurnSimulatedCache = null;

    /**
     * Each key names a separate preferences file that holds that style's slider value under "num".
     * The array index is the page-turn style, the same index used for the rows of rollSpeedRanges.
     */
    private final static String[] rollSpeedKeys = new String[]{"rollSpeedPixelMode", "rollSpeedPageTotalMode", "rollSpeedPageScanMode"};

    //滚动速度最大值与最小值
    private static int[][] rollSpeedRanges = new int[][]{{1, 100}, {4000, 40000}, {4000, 40000}};

    /**
     * Held only in memory, so it is lost when the process ends; nothing in this class persists it.
     */
    private static int tempState = 0;
    private static boolean shelfVisible;

    /**
     * Synchronized, so concurrent first calls still create a single instance. Display density is
     * read only when the instance is created; after releaseInstance, the next call creates a new
     * instance and reads densityDpi again.
     */
    public synchronized static ReaderSettings getInstance() {
        if (instance == null) {
            instance = new ReaderSettings();

            float density = ApplicationInit.baseContext.getResources().getDisplayMetrics().density;
            densityDpi = ApplicationInit.baseContext.getResources().getDisplayMetrics().densityDpi;
        }
        return instance;
    }

    /**
     * Clears only the singleton reference. The static preference handles and caches keep their
     * values, and densityDpi is refreshed only on the next getInstance.
     */
    public static void releaseInstance() {
        instance = null;
    }

    /**
     * Returns -1 while no state has ever been stored.
     */
    public static int getSignAlarmState() {
        return settingsPrefs.getInt("signAlarmState", -1);
    }

    public static void setSignAlarmState(int signAlarmState) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("signAlarmState", signAlarmState);
        editor.apply();
    }

    /**
     * The day and night styles are stored under separate keys, and isDayMode picks which one is
     * read. setFontStyle writes the same value to both keys.
     */
    public static String getFontStyle() {
        // 2131624443: default font style name
        if (isDayMode()) {
            return fontPrefs.getString("fontStyleDayMode", ApplicationInit.baseContext.getString(R.string.default_font_style));
        } else {
            return fontPrefs.getString("fontStyleNightMode", ApplicationInit.baseContext.getString(R.string.default_font_style));
        }
    }

    /**
     * Clamps on read to 12 through 60, the same range setFontSize accepts. For example, a stored
     * 72 reads as 60, a stored 8 reads as 12, and an unset key reads as 18.
     */
    public static int getFontSize() {
        int result = settingsPrefs.getInt("font_size", 18);
        if (result > 60) {
            result = 60;
        } else if (result < 12) {
            result = 12;
        }
        return result;
    }

    /**
     * Under format type 4 this returns the stored customized left/right padding, whose default is
     * also 18, so an untouched install gets 18 on either branch.
     */
    public static int getFontSizeDefault() {
        // initializes the cached page-turn state
        isSimulatedPageTurn();
        if (getFormatType() == 4) {
            return getCustomizedLeftRightPadding();
        } else {
            return 18;
        }
    }

    /**
     * Adds 4 to getFontSize and caps the sum at 60: 18 gives 22, and 58 gives 60 instead of 62.
     */
    public static int getLargerFontSize() {
        int size = getFontSize() + 4;
        if (size > 60) {
            size = 60;
        }

        return size;
    }

    /**
     * Starts at 28 when a header line is shown (chapter name on or DrawConfig.reserveHeader), then
     * adds a margin: the custom top/bottom padding for format 4, or 10 otherwise. For example,
     * chapter name on with format 2 gives 38. With both header flags off, the result is 0 under a
     * simulated page turn and 10 otherwise.
     */
    public static int getTopPadding() {
        int topPaddingDp = (isChapterNameControl() || DrawConfig.reserveHeader) ? 28 : 0;

        // The simulated page turn suppresses the margin only when no header space was reserved;
        // with a header, the margin is always added.
        if (topPaddingDp == 0 && isSimulatedPageTurn()) {
            return 0;
        }

        if (getFormatType() == 4) {
            topPaddingDp += getCustomizedTopBottomPadding();
        } else {
            topPaddingDp += 10;
        }

        return topPaddingDp;
    }

    /**
     * Same shape as getTopPadding, except the 28 is dropped only when book notes are hidden and
     * read detail is off. For example, hideBookNote true, isReadDetailControl false, no simulated
     * turn and format 3 give 0 + 10 = 10.
     */
    public static int getBookNoteTopPadding() {
        int topPaddingDp = (isHideBookNote() && !isReadDetailControl()) ? 0 : 28;
        if (topPaddingDp == 0 && isSimulatedPageTurn()) {
            return 0;
        }

        if (getFormatType() == 4) {
            topPaddingDp += getCustomizedTopBottomPadding();
        } else {
            topPaddingDp += 10;
        }

        return topPaddingDp;
    }

    /**
     * A stored value outside 0 to 4 is cached as 3 but not written back to the store. Values 0 to
     * 3 index the preset spacing arrays, and 4 selects the customized spacing getters.
     */
    public static int getFormatType() {
        if (formatTypeCache == null) {
            int type = settingsPrefs.getInt("format_type", 3);
            if (type <= 4 && type >= 0) {
                formatTypeCache = type;
            } else {
                formatTypeCache = 3;
            }
        }
        return formatTypeCache;
    }

    /**
     * Values outside 0 to 4 are ignored, so neither the store nor the cache changes.
     */
    public static void setFormatType(int type) {
        if (type <= 4 && type >= 0) {
            final SharedPreferences.Editor editor = settingsPrefs.edit();
            editor.putInt("format_type", type);
            editor.apply();
            formatTypeCache = type;
        }
    }

    /**
     * Format 4 returns the stored custom value unconverted. Types 0 to 3 pass the preset through
     * Utils.dipToPx; for example, format 2 uses paragraphSpaces[2] = 3.0f.
     */
    public static int getParagraphSpaceDp() {
        int formatType = getFormatType();
        if (formatType == 4) {
            return getCustomizedParagraphSpace();
        } else {
            return Utils.dipToPx(paragraphSpaces[formatType]);
        }
    }

    /**
     * Same branching as getParagraphSpaceDp. For example, format 1 converts verticalSpaces[1] =
     * 22.5f, while format 4 returns getCustomizedVSpace as stored.
     */
    public static int getVerticalSpace() {
        int formatType = getFormatType();
        if (formatType == 4) {
            return getCustomizedVSpace();
        } else {
            return com.baidu.shucheng91.util.Utils.dipToPx(verticalSpaces[formatType]);
        }
    }

    /**
     * Every preset format returns 2. Only format 4 reads the stored custom value, whose default is
     * also 2, so the result changes only after setCustomizedHSpace.
     */
    public static int getHorizontalSpace() {
        if (getFormatType() == 4) {
            return getCustomizedHSpace();
        } else {
            return 2;
        }
    }

    /**
     * The custom spacing setters store any int without a range check. Apart from left/right
     * padding they keep no cache, so their getters always read the store directly.
     */
    public static void setCustomizedHSpace(int s) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("customizedHSpace", s);
        editor.apply();
    }

    public static int getCustomizedHSpace() {
        return settingsPrefs.getInt("customizedHSpace", 2);
    }

    public static void setCustomizedVSpace(int s) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("customizedVSpace", s);
        editor.apply();
    }

    public static int getCustomizedVSpace() {
        return settingsPrefs.getInt("customizedVSpace", 20);
    }

    public static void setCustomizedParagraphSpace(int s) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("customizedParagraphSpace", s);
        editor.apply();
    }

    public static int getCustomizedParagraphSpace() {
        return settingsPrefs.getInt("customizedParagraphSpace", 5);
    }

    public static void setCustomizedLeftRightPadding(int s) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("customizedLeftRightPadding", s);
        editor.apply();
        customizedLeftRightPaddingCache = s;
    }

    /**
     * The cache is refreshed by setCustomizedLeftRightPadding and resetSettings. It feeds
     * getFontSizeDefault and every left/right layout alias, so a write to this key by any other
     * path would not be seen until the process restarts.
     */
    public static int getCustomizedLeftRightPadding() {
        if (customizedLeftRightPaddingCache == null) {
            customizedLeftRightPaddingCache = settingsPrefs.getInt("customizedLeftRightPadding", 18);
        }
        return customizedLeftRightPaddingCache;
    }

    public static void setCustomizedTopBottomPadding(int s) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("customizedTopBottomPadding", s);
        editor.apply();
    }

    /**
     * Used by both top-padding getters under format 4. getBottomMargin and getBottomPadding return
     * it directly for every format type.
     */
    public static int getCustomizedTopBottomPadding() {
        return settingsPrefs.getInt("customizedTopBottomPadding", 10);
    }

    public static boolean hasUploadParty() {
        return settingsPrefs.getBoolean("have_upload_party", false);
    }

    public static void setHaveUploadParty(boolean isUpoload) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("have_upload_party", isUpoload);
        editor.apply();
    }

    /**
     * 白天模式和黑夜模式读取不同的样式
     */

    public static boolean isDayMode() {
        // An unset key reads as day mode. isNightMode and setNightMode invert this same key rather
        // than storing their own.
        return settingsPrefs.getBoolean("is_day_mode", true);
    }

    public static void setDayMode(boolean isDayModeTemp) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("is_day_mode", isDayModeTemp);
        editor.apply();
    }

    /**
     * The stored flag is cached, but the teenage-mode check runs on every call. Teenage mode
     * therefore forces true without changing the store or the cache, and the stored choice returns
     * once teenage mode is off.
     */
    public static boolean isShelfMode() {
        if (shelfModeCache == null) {
            shelfModeCache = settingsPrefs.getBoolean("shelf_mode", true);
        }
        return shelfModeCache || TeenageModeManager.getInstance().isTeenageModeOpen();
    }

    /**
     * True for 3000 ms after the last setShelfMode. Before any call the change time is 0, so the
     * difference is far above 3000 and the result is false.
     */
    public static boolean isShelfModeRecentlyChanged() {
        return System.currentTimeMillis() - shelfModeChangedTime < 3000;
    }

    /**
     * Stamps the change time even when the value is unchanged, so calling it again restarts the
     * 3-second window of isShelfModeRecentlyChanged.
     */
    public static void setShelfMode(boolean value) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("shelf_mode", value);
        editor.apply();
        shelfModeCache = value;
        shelfModeChangedTime = System.currentTimeMillis();
    }

    public static boolean isEyeProtect() {
        return settingsPrefs.getBoolean("eye_protect", false);
    }

    public static void setEyeProtect(boolean isEyeProtect) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("eye_protect", isEyeProtect);
        editor.apply();
    }

    public static void setDefaultNoteColor(int color) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("defaultNoteColor", color);
        editor.apply();
    }

    public static int getDefaultNoteColor() {
        return settingsPrefs.getInt("defaultNoteColor", 2);
    }

    public static void setSort(int sort) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("sort", sort);
        editor.apply();
    }

    public static int getSort() {
        return settingsPrefs.getInt("sort", 2);
    }

    /**
     * Updates the cache before the store. isLockSort answers from the cache from then on, without
     * waiting for the asynchronous disk write.
     */
    public static void setLockSort(boolean isMyShopOpen) {
        lockSortCache = isMyShopOpen;
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("lockSort", isMyShopOpen);
        editor.apply();
    }

    public static boolean isLockSort() {
        if (lockSortCache == null) {
            lockSortCache = settingsPrefs.getBoolean("lockSort", false);
        }
        return lockSortCache;
    }

    public static boolean isCartoonNewGuide2() {
        return settingsPrefs.getBoolean("is_cartoon_new_guide2", true);
    }

    public static void setCartoonNewGuide2(boolean is) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("is_cartoon_new_guide2", is);
        editor.apply();
    }

    public static boolean isCartoonNewGuideHorizon() {
        return settingsPrefs.getBoolean("is_cartoon_new_guide_horizon", true);
    }

    public static void setCartoonNewGuideHorizon(boolean is) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("is_cartoon_new_guide_horizon", is);
        editor.apply();
    }

    public static boolean isCartoonNewGuideDanmaku() {
        return settingsPrefs.getBoolean("is_cartoon_new_guide_danmaku", true);
    }

    public static void setCartoonNewGuideDanmaku(boolean is) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("is_cartoon_new_guide_danmaku", is);
        editor.apply();
    }

    public static boolean isCartoonHorizon() {
        return settingsPrefs.getBoolean("is_cartoon_horizon", false);
    }

    public static void setCartoonHorizon(boolean is) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("is_cartoon_horizon", is);
        editor.apply();
    }

    public static boolean isAutoSplitChapter() {
        return settingsPrefs.getBoolean("isAutoSplitChapter", true);
    }

    public static void setSupportVolumeTurnPage(boolean s) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("support_volume_turn_page", s);
        editor.apply();
    }

    public static boolean isSupportVolumeTurnPage() {
        return settingsPrefs.getBoolean("support_volume_turn_page", true);
    }

    /**
     * Stores a single boolean: state 1 becomes true and any other value false. getXiaoYaState
     * therefore reports 1 or 2 from then on, never 0.
     */
    public static void setXiaoYao(int state) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isXiaoYao", state == 1);
        editor.apply();
    }

    /**
     * Derives three states from one boolean key: 0 when never stored, 1 for true, 2 for false. For
     * example, setXiaoYao(3) reads back as 2.
     */
    public static int getXiaoYaState() {
        return settingsPrefs.contains("isXiaoYao") ? (settingsPrefs.getBoolean("isXiaoYao", true) ? 1 : 2) : 0;
    }

    public static float getListenPlaySpeed() {
        return settingsPrefs.getFloat("listenPlaySpeed", 1.0f);
    }

    public static void setListenPlaySpeed(float speed) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putFloat("listenPlaySpeed", speed);
        editor.apply();
    }

    /**
     * The permission flags live in their own "permission" file, which resetSettings leaves
     * untouched.
     */
    public static void setSdcardPermission(boolean isRead) {
        SharedPreferences.Editor editor = permissionPrefs.edit();
        editor.putBoolean("sdcard_permission", isRead);
        editor.apply();
    }

    public static boolean hasSdcardPermission() {
        return permissionPrefs.getBoolean("sdcard_permission", false);
    }

    public static boolean isFirstRequestPermission() {
        return permissionPrefs.getBoolean("first_request_permission", true);
    }

    public static void markPermissionRequested() {
        SharedPreferences.Editor editor = permissionPrefs.edit();
        editor.putBoolean("first_request_permission", false);
        editor.apply();
    }

    /**
     * When the feature switch is off, any saved mode is ignored and SavePower.defaultMode is
     * returned. getPowerMode and getPowerSaveMode both go through here.
     */
    public static int getMode() {
        return com.baidu.shucheng91.FeatureSwitch.isModeSwitchEnabled() ? settingsPrefs.getInt("mode", SavePower.defaultMode) : SavePower.defaultMode;
    }

    /** The power mode (SavePower.MODE_*), as the older content screens name {@link #getMode()}. */
    public static int getPowerMode() {
        return getMode();
    }

    public static boolean isShowLastRead() {
        return settingsPrefs.getBoolean("showLastRead", true);
    }

    public static void setShowLastRead(boolean open) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("showLastRead", open);
        editor.apply();
        showLastReadCache = open;
    }

    /**
     * Cached reader of the same key as isShowLastRead. Here an unset key reads false, and
     * resetSettings also sets the cache to false, while setShowLastRead stores whatever value it
     * is given.
     */
    public static boolean isShowLastReadCached() {
        if (showLastReadCache == null) {
            showLastReadCache = settingsPrefs.getBoolean("showLastRead", false);
        }
        return showLastReadCache;
    }

    public static boolean isPageTurnAlwaysTurnNext() {
        return settingsPrefs.getBoolean("pageTurnAlwaysTurnNext", false);
    }

    public static void setPageTurnAlwaysTurnNext(boolean open) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("pageTurnAlwaysTurnNext", open);
        editor.apply();
    }

    /**
     * Cached. resetSettings removes the key and sets the cache to true, the same value an unset
     * key reads as.
     */
    public static boolean isNeedLastRead() {
        if (isNeedLastReadCache == null) {
            isNeedLastReadCache = settingsPrefs.getBoolean("isNeedLastRead", true);
        }
        return isNeedLastReadCache;
    }

    public static void setNeedLastRead(boolean isNeedLastRead) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isNeedLastRead", isNeedLastRead);
        editor.apply();
        isNeedLastReadCache = isNeedLastRead;
    }

    public static boolean isNeedOpenLastRead() {
        return settingsPrefs.getBoolean("isNeedOpenLastRead", false);
    }

    public static void setNeedOpenLastRead(boolean isNeedOpenLastRead) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isNeedOpenLastRead", isNeedOpenLastRead);
        editor.apply();
    }

    public static boolean isReadDetailControl() {
        return settingsPrefs.getBoolean("isReadDetailControl", true);
    }

    public static void setReadDetailControl(boolean open) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isReadDetailControl", open);
        editor.apply();
    }

    private static void saveDayFontStyle(String fontStyleTemp) {
        SharedPreferences.Editor editor = fontPrefs.edit();
        editor.putString("fontStyleDayMode", fontStyleTemp);
        editor.apply();
    }

    private static void saveNightFontStyle(String fontStyleTemp) {
        SharedPreferences.Editor editor = fontPrefs.edit();
        editor.putString("fontStyleNightMode", fontStyleTemp);
        editor.apply();
    }

    /**
     * Writes one style for both day and night, so switching between modes afterwards keeps the
     * same font.
     */
    public static void setFontStyle(String fontStyleTemp) {
        saveDayFontStyle(fontStyleTemp);
        saveNightFontStyle(fontStyleTemp);
    }

    /**
     * Sizes outside 12 to 60 are dropped silently, leaving the previous value in place.
     */
    public static void setFontSize(int fontSizeTemp) {
        if (fontSizeTemp < 12 || fontSizeTemp > 60) {
            return;
        }
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("font_size", fontSizeTemp);
        editor.apply();
    }


    public static boolean isScreenControl() {
        return settingsPrefs.getBoolean("isScreenControl", true);
    }

    public static void setScreenControl(boolean isScreenControl) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isScreenControl", isScreenControl);
        editor.apply();
    }

    public static boolean isChapterNameControl() {
        return settingsPrefs.getBoolean("isChapterNameControl", true);
    }

    public static void setChapterNameControl(boolean open) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isChapterNameControl", open);
        editor.apply();
    }

    /**
     * Any stored value other than 1 is treated and cached as 0. isLandscape, getScreenOrientation
     * and getScreenSetting all read this value.
     */
    public static int getReadScreenSet() {
        if (readScreenSet == null) {
            int readScreenSetDefault = 0;
            int readScreenSetValue = settingsPrefs.getInt("read_screen_set", readScreenSetDefault);
            if (readScreenSetValue != 1) {
                readScreenSetValue = 0;
            }
            readScreenSet = readScreenSetValue;
        }

        return readScreenSet;
    }

    /**
     * value的取值只有0或1，更新全局字段readScreenSet
     */
    public static void setReadScreenSet(int value) {
        // Other values leave both the store and the cache unchanged.
        if (value == 0 || value == 1) {
            SharedPreferences.Editor editor = settingsPrefs.edit();
            editor.putInt("read_screen_set", value);
            editor.apply();
            readScreenSet = value;
        }
    }

    public static boolean isFollowSystemBrightness() {
        return settingsPrefs.getBoolean("follow_system_brightness", true);
    }

    public static void setFollowSystemBrightness(boolean followSystemBrightness) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("follow_system_brightness", followSystemBrightness);
        editor.apply();
    }

    /**
     * Reads 70 when never set. The value is returned as stored, with no range check here or in the
     * setter.
     */
    public static int getScreenBrightness() {
        return settingsPrefs.getInt("screenBrightness", 70);
    }

    public static void setScreenBrightness(int screenBrightness) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("screenBrightness", screenBrightness);
        editor.apply();
    }

    /**
     * An unset key reads as 1, the same value resetSettings puts in the cache after removing the
     * key.
     */
    public static int getPageTurningMode() {
        if (pageTurningModeCache == null) {
            pageTurningModeCache = settingsPrefs.getInt("pageturningMode", 1);
        }
        return pageTurningModeCache;
    }

    /**
     * Also resets the simulated flag to mode == 0, so isSimulatedPageTurn does not keep an answer
     * from the old mode.
     */
    public static void setPageTurningMode(int mode) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("pageturningMode", mode);
        editor.apply();
        pageTurnSimulatedCache = mode == 0;
        pageTurningModeCache = mode;
    }

    public static boolean isPushNotifyOpen() {
        return settingsPrefs.getBoolean("isPushNotifyOpen", true);
    }

    public static void setPushNotifyOpen(boolean isPushNotifyOpen) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isPushNotifyOpen", isPushNotifyOpen);
        editor.apply();
    }

    public static boolean isWelfareNotifyOpen() {
        return settingsPrefs.getBoolean("isWelfareNotifyOpen", true);
    }

    public static void setWelfareNotifyOpen(boolean isWelfareNotifyOpen) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isWelfareNotifyOpen", isWelfareNotifyOpen);
        editor.apply();
    }

    public static boolean isNoNotDisturbOpen() {
        return settingsPrefs.getBoolean("isNoNotDisturbOpen", true);
    }

    public static void setNoNotDisturbOpen(boolean isNoNotDisturbOpen) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isNoNotDisturbOpen", isNoNotDisturbOpen);
        editor.apply();
    }

    public static boolean isActivitiesNotifyOpen() {
        return settingsPrefs.getBoolean("isActivitiesNotifyOpen", true);
    }

    public static void setActivitiesNotifyOpen(boolean isActivitiesNotifyOpen) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isActivitiesNotifyOpen", isActivitiesNotifyOpen);
        editor.apply();
    }

    /**
     * Once a nonzero date has been read or set, later calls return the cache without touching the
     * store.
     */
    public static long getLastDate() {
        if (lastDateCache == 0) {
            lastDateCache = settingsPrefs.getLong("lastDate", 0);
        }
        return lastDateCache;
    }

    /**
     * Writes the store and the cache together, so getLastDate sees the new date at once.
     */
    public static void setLastDate(long date) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putLong("lastDate", date);
        editor.apply();
        lastDateCache = date;
    }

    /**
     * Compares the time since getLastDate with 7 days, 604,800,000 ms, which fits in an int. A
     * date 3 days old gives a negative interval and true. An unset date of 0 gives a large
     * positive interval and false.
     */
    public static boolean isLastDateWithinWeek() {
        long now,lastDate,inteval;
        now = System.currentTimeMillis() ;
        lastDate = getLastDate();
        inteval = now - lastDate - 7*24*60*60*1000;

        return inteval < 0;
    }

    public static long getLastSignTime() {
        return settingsPrefs.getLong("lastSignTime", 0);
    }

    public static void setLastBookShelfPath(String path) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putString("last_BookShelfPath", path);
        editor.apply();
    }

    public static String getLastBookShelfPath() {
        // Returns null when no path has been saved.
        return settingsPrefs.getString("last_BookShelfPath", null);
    }

    public static void setFolderSite(int folderSite) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("folder_site", folderSite);
        editor.apply();
    }

    public static int getFolderSite() {
        return settingsPrefs.getInt("folder_site", 0);
    }


    public static boolean isFromBrowser() {
        return settingsPrefs.getBoolean("isFromBrowser", false);
    }

    public static void setFromBrowser(boolean isFromBrowser) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("isFromBrowser", isFromBrowser);
        editor.apply();
    }

    public static void setTempState(int state) {
        tempState = state;
    }

    public static int getTempState() {
        return tempState;
    }

    /**
     * Out-of-range values are stored as 0 rather than rejected.
     */
    public static void setEyestrainCumulate(int second) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("eyestrain_cumulate", clampEyestrainValue(second));
        editor.apply();
    }

    public static int getEyestrainCumulate() {
        // A value stored before the resource array changed size is clamped again on read, so the
        // result is always a valid index or 0.
        return clampEyestrainValue(settingsPrefs.getInt("eyestrain_cumulate", 0));
    }

    /**
     * Valid values are indexes into that resource array, 0 to length minus 1; anything else,
     * including negatives, becomes 0. The array is loaded from resources on every call.
     */
    private static int clampEyestrainValue(int second) {
        // 2130903079: string array whose length bounds the eyestrain values
        int length = ApplicationInit.baseContext.getResources().getStringArray(R.array.rest_remind).length;
        return (second < 0 || second >= length) ? 0 : second;
    }

    /**
     * Maps the slider value onto the current style's range, inverted so that a higher slider gives
     * a smaller number. Style 2 with slider 50 gives 40000 - 36000 * 50 / 100 = 22000. Style 0
     * with slider 50 gives 100 - 4950 / 100 = 100 - 49 = 51, after integer division.
     */
    public static int getRollSpeed() {
        int style = getPageTurnStyle();
        int min = rollSpeedRanges[style][0];
        int max = rollSpeedRanges[style][1];
        //区间的跨度
        int span = max - min;
        //计算实际速度
        int speed = max - span * getRollSpeedNum() / 100;

        return speed;
    }

    /**
     * Accepts 0 to 100 and stores 100 as 99, so stored values stay within 0 to 99. The value goes
     * into the file of the current page-turn style, so each style keeps its own slider. Any other
     * input only logs an error.
     */
    public static void setRollSpeed(int rollSpeed) {
        if (rollSpeed >= 0 && rollSpeed <= 100) {
            if (rollSpeed == 100) {
                rollSpeed = 99;
            }
            String key = getRollStyleKey(getPageTurnStyle());
            SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("num", rollSpeed);
            editor.apply();
            return;
        }
        Logger.error("error rollSpeed input");
    }

    /**
     * A style outside the key array falls back to index 2.
     */
    private static String getRollStyleKey(int style) {
        if (style < 0 || style >= rollSpeedKeys.length) {
            style = 2;
        }
        return rollSpeedKeys[style];
    }

    //滚动条最大为100
    public static int getRollSpeedNum() {
        // Reads the slider of the current page-turn style. Returns 50 when that style's file holds
        // no value.
        int style = getPageTurnStyle();
        String key = getRollStyleKey(style);
        SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt("num", 50);
    }

    /**
     * Kept in its own "rollstyle" file under a versioned key. An unset key reads as 2.
     */
    public static int getPageTurnStyle() {
        SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("rollstyle", Context.MODE_PRIVATE);
        return sp.getInt("page_turn_style_v2", 2);
    }

    public static void setPageTurnStyle(int style) {
        SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("rollstyle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("page_turn_style_v2", style);
        editor.apply();
    }

    /**
     * Derived once from getPageTurningMode through PageTurnHelper, then cached until
     * setPageTurningMode or resetSettings replaces it.
     */
    public static boolean isSimulatedPageTurn() {
        if (pageTurnSimulatedCache == null) {
            pageTurnSimulatedCache = PageTurnHelper.isSimulation(getPageTurningMode());
        }
        return pageTurnSimulatedCache;
    }

    /**
     * Makes the page-turning mode follow the roll style: style 0 requires mode 0, and any other
     * style requires mode 1. Returns true only when it had to write a new mode. For example, style
     * 2 with mode 0 sets mode 1 and returns true.
     */
    public static boolean syncPageTurnMode() {
        int style = getPageTurnStyle();
        int mode = getPageTurningMode();
        if (style == 0) {
            if (mode != 0) {
                setPageTurningMode(0);
                return true;
            }
        } else {
            if (mode != 1) {
                setPageTurningMode(1);
                return true;
            }
        }
        return false;
    }


    /**
     * Stored in the "action" file, which resetSettings clears with its own editor.
     */
    public static void setIsKeepOneLine(boolean isKeepOneLine) {
        SharedPreferences.Editor editor = actionPrefs.edit();
        editor.putBoolean("isKeepOneLine", isKeepOneLine);
        editor.apply();
    }

    public static boolean isKeepOneLine() {
        return actionPrefs.getBoolean("isKeepOneLine", false);
    }

    public static void setOpenDanmaku(boolean isOpenDanmaku) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("openDanmaku", isOpenDanmaku);
        editor.apply();
    }

    public static boolean isOpenDanmaku() {
        return settingsPrefs.getBoolean("openDanmaku", true);
    }

    public static void setOpenOnlineReadReward(boolean open) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("openOnlineReadReward", open);
        editor.apply();
    }

    public static boolean isOpenOnlineReadReward() {
        return settingsPrefs.getBoolean("openOnlineReadReward", true);
    }

    public static void setOpenLocalReadReward(boolean open) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("openLocalReadReward", open);
        editor.apply();
    }

    public static boolean isOpenLocalReadReward() {
        return settingsPrefs.getBoolean("openLocalReadReward", true);
    }

    public static void setShareCount(int shareCount) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("shareCount", shareCount);
        editor.apply();
    }

    public static void setScaleForZoom(boolean isScaleForZoom) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("scale_for_zoom", isScaleForZoom);
        editor.apply();
    }

    public static boolean isScaleForZoom() {
        return settingsPrefs.getBoolean("scale_for_zoom", true);
    }

    public static boolean isFirstLineIndent() {
        return settingsPrefs.getBoolean("first_line_indent", true);
    }

    public static void setFirstLineIndent(boolean indent) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("first_line_indent", indent);
        editor.apply();
    }

    public static void setPdfPageTurnMode(int mode) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt("pdf_page_turn_mode", mode);
        editor.apply();
    }

    public static int getPdfPageTurnMode() {
        return settingsPrefs.getInt("pdf_page_turn_mode", 1);
    }

    public static boolean isDefaultBgOnEpub() {
        return settingsPrefs.getBoolean("is_default_bg_on_epub", true);
    }

    public static void setDefaultBgOnEpub(boolean i) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("is_default_bg_on_epub", i);
        editor.apply();
    }

    public static boolean isHideBookNote() {
        return settingsPrefs.getBoolean("hideBookNote", false);
    }

    public static void setHideBookNote(boolean isHideBookNote) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("hideBookNote", isHideBookNote);
        editor.apply();
    }

    public static boolean isHideBookNoteGuide() {
        return settingsPrefs.getBoolean("hideBookNoteGuide", true);
    }

    public static void setHideBookNoteGuide(boolean isHideBookNoteGuide) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("hideBookNoteGuide", isHideBookNoteGuide);
        editor.apply();
    }

    public static boolean isAutoSwitchBook() {
        return settingsPrefs.getBoolean("autoSwitchBook", true);
    }

    public static void setAutoSwitchBook(boolean isOpenSwitchBook) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("autoSwitchBook", isOpenSwitchBook);
        editor.apply();
    }

    public static boolean isLocalBookSplit() {
        return settingsPrefs.getBoolean("localBookSplit", true);
    }

    public static void setLocalBookSplit(boolean isSplit) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("localBookSplit", isSplit);
        editor.apply();
    }

    /**
     * Returns null when the asset cannot be opened, after logging the exception. The caller owns
     * the returned stream and must close it.
     */
    public static InputStream getNonePictureStream() {
        InputStream in = null;

        try {
            in = ApplicationInit.baseContext.getAssets().open("images/none_picture.png");
        } catch (Exception e) {
            Logger.exception(e);
        }

        return in;
    }

    /**
     * Removes each user-facing key so its getter falls back to its default. Each cached field is
     * assigned the value its getter would load for a missing key, since a cache left as it was
     * would keep returning the old value. Keys not listed here survive, such as shelf_mode,
     * lockSort and lastDate, along with their caches.
     */
    public void resetSettings() {
        SharedPreferences.Editor fontEditor = fontPrefs.edit();
        fontEditor.remove("fontStyleDayMode");
        fontEditor.remove("fontStyleNightMode");
        fontEditor.apply();

        SharedPreferences.Editor settingsEditor = settingsPrefs.edit();
        settingsEditor.remove("eyestrain_cumulate");
        settingsEditor.remove("sort");
        settingsEditor.remove("folder_site");
        settingsEditor.remove("read_screen_set");
        // Each cache is reset next to its key's removal. The editor has not applied yet, but
        // nothing reads the store before the apply below.
        readScreenSet = 0;
        settingsEditor.remove("styleIndex");
        settingsEditor.remove("screenBrightness");
        settingsEditor.remove("follow_system_brightness");
        settingsEditor.remove("pageturningMode");
        pageTurningModeCache = 1;
        pageTurnSimulatedCache = PageTurnHelper.isSimulation(pageTurningModeCache);
        settingsEditor.remove("eye_protect");
        settingsEditor.remove("customizedVSpace");
        settingsEditor.remove("customizedHSpace");
        settingsEditor.remove("customizedParagraphSpace");
        settingsEditor.remove("customizedLeftRightPadding");
        customizedLeftRightPaddingCache = 18;
        settingsEditor.remove("customizedTopBottomPadding");
        settingsEditor.remove("format_type");
        formatTypeCache = 3;
        settingsEditor.remove("is_day_mode");
        settingsEditor.remove("font_size");
        settingsEditor.remove("mode");
        settingsEditor.remove("isAutoSplitChapter");
        settingsEditor.remove("isPageTurnningAnimation");
        settingsEditor.remove("support_volume_turn_page");
        settingsEditor.remove("isNeedOpenLastRead");
        settingsEditor.remove("isScreenControl");
        settingsEditor.remove("isChapterNameControl");
        settingsEditor.remove("isReadDetailControl");
        settingsEditor.remove("pageTurnAlwaysTurnNext");
        settingsEditor.remove("defaultNoteColor");
        settingsEditor.remove("isNeedLastRead");
        isNeedLastReadCache = true;
        settingsEditor.remove("showLastRead");
        showLastReadCache = false;
        settingsEditor.remove("first_line_indent");
        settingsEditor.remove("pdf_page_turn_mode");
        settingsEditor.remove("is_default_bg_on_epub");
        settingsEditor.remove("scale_for_zoom");
        settingsEditor.remove("hideBookNote");
        settingsEditor.remove("hideBookNoteGuide");
        settingsEditor.remove("autoSwitchBook");
        settingsEditor.remove("localBookSplit");
        settingsEditor.remove("openOnlineReadReward");
        settingsEditor.remove("openLocalReadReward");
        settingsEditor.remove("autoRead");
        settingsEditor.remove("keepScreenOn");
        settingsEditor.apply();

        // The roll style lives in a separate file and needs its own editor. The loop below clears
        // the slider of every style, not just the current one.
        SharedPreferences.Editor rollStyleEditor = ApplicationInit.baseContext.getSharedPreferences("rollstyle", Context.MODE_PRIVATE).edit();
        rollStyleEditor.remove("page_turn_style_v2");
        rollStyleEditor.apply();

        for (String key : rollSpeedKeys) {
            SharedPreferences pageTurnSp = ApplicationInit.baseContext.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor pageTurnEditor = pageTurnSp.edit();
            pageTurnEditor.remove("num");
            pageTurnEditor.apply();
        }

        SharedPreferences.Editor actionEditor = actionPrefs.edit();
        actionEditor.remove("isKeepOneLine");
        actionEditor.apply();

        // The extra settings are restored through their own API. SettingsReset is notified last,
        // after every editor has applied, so anything that then reads these preferences sees the
        // reset values.
        ExtraSettings.setLevel(ApplicationInit.baseContext, 2);
        ExtraSettings.setEnabled(ApplicationInit.baseContext, false);
        ExtraSettings.setVisible(ApplicationInit.baseContext, false);
        SettingsReset.notifyReset();
    }

    public static void setLastShareTime(long lastShareTime) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putLong("lastShareTime", lastShareTime);
        editor.apply();
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static boolean isShownTtsChangeNote() {
        return settingsPrefs.getBoolean("shown_tts_change_note", false);
    }

    public static void markTtsChangeNoteShown() {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putBoolean("shown_tts_change_note", true);
        editor.apply();
    }

    // Names under which other screens read and write the settings above.

    public void reset() {
        resetSettings();
    }

    public static boolean isOpenLastRead() {
        return isNeedOpenLastRead();
    }

    public static void setOpenLastRead(boolean open) {
        setNeedOpenLastRead(open);
    }

    public static boolean isFullScreen() {
        return isScreenControl();
    }

    public static void setFullScreen(boolean fullScreen) {
        setScreenControl(fullScreen);
    }

    /**
     * The inverse of the screen-control key, which isFullScreen reads without inversion.
     */
    public static boolean isStatusBarVisible() {
        return !isScreenControl();
    }

    public static boolean isNightMode() {
        return !isDayMode();
    }

    public static void setNightMode(boolean nightMode) {
        setDayMode(!nightMode);
    }

    /**
     * Landscape is read-screen value 1. setLandscape writes only 1 or 0, so its value always
     * passes setReadScreenSet's check.
     */
    public static boolean isLandscape() {
        return getReadScreenSet() == 1;
    }

    public static void setLandscape(boolean landscape) {
        setReadScreenSet(landscape ? 1 : 0);
    }

    public static int getScreenOrientation() {
        return getReadScreenSet();
    }

    public static ReaderSettings getSettingContent() {
        return getInstance();
    }

    public static int getScreenSetting() {
        return getReadScreenSet();
    }

    public static boolean isPushNotify() {
        return isPushNotifyOpen();
    }

    public static void setPushNotify(boolean open) {
        setPushNotifyOpen(open);
    }

    /**
     * Both scroll-ignore methods read and write the volume-key page-turn key, so setScrollIgnore
     * also changes isVolumeKeyTurnPage.
     */
    public static boolean isScrollIgnore() {
        return isSupportVolumeTurnPage();
    }

    public static void setScrollIgnore(boolean ignore) {
        setSupportVolumeTurnPage(ignore);
    }

    public static boolean isVolumeKeyTurnPage() {
        return isSupportVolumeTurnPage();
    }

    /**
     * Goes through the clamped eyestrain value, so an out-of-range mode comes back as 0 and
     * setRestRemindMode stores it as 0.
     */
    public static int getRestRemindMode() {
        return getEyestrainCumulate();
    }

    public static void setRestRemindMode(int mode) {
        setEyestrainCumulate(mode);
    }

    public static boolean isEyeCareOn() {
        return isEyeProtect();
    }

    /**
     * Grid and list are the two states of the shelf-mode flag. In teenage mode isShelfMode is
     * true, so isGridMode returns true and isListMode false whatever is stored.
     */
    public static boolean isGridMode() {
        return isShelfMode();
    }

    public static boolean isListMode() {
        return !isShelfMode();
    }

    /**
     * setListMode(true) stores shelf_mode false, updates the cache and restarts the
     * recently-changed window.
     */
    public static void setListMode(boolean listMode) {
        setShelfMode(!listMode);
    }

    public static String getSavedFolderPath() {
        return getLastBookShelfPath();
    }

    public static void setSavedFolderPath(String path) {
        setLastBookShelfPath(path);
    }

    public static int getShelfSortType() {
        return getSort();
    }

    public static int getTextSize() {
        return getFontSize();
    }

    public static int getPageTurnMode() {
        return getPageTurningMode();
    }

    public static void setNoteColor(int color) {
        setDefaultNoteColor(color);
    }

    public static boolean isPinchZoomEnabled() {
        return isScaleForZoom();
    }

    public static boolean isTtsGuideShown() {
        return isShownTtsChangeNote();
    }

    public static void markTtsGuideShown() {
        markTtsChangeNoteShown();
    }

    public static boolean isReadRewardOn() {
        return isOpenOnlineReadReward();
    }

    public static void setReadRewardOn(boolean open) {
        setOpenOnlineReadReward(open);
    }

    /**
     * The four online and txt checks share two keys: the online ones read openOnlineReadReward,
     * and the txt ones read openLocalReadReward.
     */
    public static boolean isOnlineAdEnabled() {
        return isOpenOnlineReadReward();
    }

    public static boolean isOnlineOptionEnabled() {
        return isOpenOnlineReadReward();
    }

    public static boolean isTxtAdEnabled() {
        return isOpenLocalReadReward();
    }

    public static boolean isTxtOptionEnabled() {
        return isOpenLocalReadReward();
    }

    public static int getBrightness() {
        return getScreenBrightness();
    }

    public static int getPowerSaveMode() {
        return getMode();
    }

    // Settings that only their screens use.

    public static boolean isAutoRead() {
        // resetSettings removes this key and keepScreenOn; the other keys in this group survive a
        // reset.
        return settingsPrefs.getBoolean("autoRead", false);
    }

    public static void setAutoRead(boolean autoRead) {
        settingsPrefs.edit().putBoolean("autoRead", autoRead).apply();
    }

    public static boolean isAutoPageTurn() {
        return isAutoRead();
    }

    public static boolean isKeepScreenOn() {
        return settingsPrefs.getBoolean("keepScreenOn", false);
    }

    public static void setKeepScreenOn(boolean keepScreenOn) {
        settingsPrefs.edit().putBoolean("keepScreenOn", keepScreenOn).apply();
    }

    public static int getShelfStyle() {
        return settingsPrefs.getInt("shelfStyle", 0);
    }

    public static void setShelfStyle(int style) {
        settingsPrefs.edit().putInt("shelfStyle", style).apply();
    }

    public static boolean isHideNavigationBar() {
        return settingsPrefs.getBoolean("hideNavigationBar", false);
    }

    public static boolean isImmersive() {
        return settingsPrefs.getBoolean("immersive", false);
    }

    public static void setImmersive(boolean immersive) {
        settingsPrefs.edit().putBoolean("immersive", immersive).apply();
    }

    public static boolean isMenuToggleOn() {
        return settingsPrefs.getBoolean("menuToggleOn", false);
    }

    public static void setMenuToggleOn(boolean on) {
        settingsPrefs.edit().putBoolean("menuToggleOn", on).apply();
    }

    public static boolean isMenuToggleBadgeShown() {
        return settingsPrefs.getBoolean("menuToggleBadgeShown", true);
    }

    public static void setMenuToggleBadgeShown(boolean shown) {
        settingsPrefs.edit().putBoolean("menuToggleBadgeShown", shown).apply();
    }

    public static boolean isRecommendEnabled() {
        return settingsPrefs.getBoolean("recommendEnabled", true);
    }

    public static boolean isTxtRecommendEnabled() {
        return settingsPrefs.getBoolean("txtRecommendEnabled", true);
    }

    public static boolean isAutoPlayNext() {
        return settingsPrefs.getBoolean("autoPlayNext", false);
    }

    /**
     * Removes the key instead of writing false, so the getter falls back to its default, which is
     * also false.
     */
    public static void resetAutoPlay() {
        settingsPrefs.edit().remove("autoPlayNext").apply();
    }

    public static void setScrollMode(int mode) {
        settingsPrefs.edit().putInt("scrollMode", mode).apply();
    }

    public static boolean isShelfGuideEnabled() {
        return settingsPrefs.getBoolean("shelfGuideEnabled", true);
    }

    public static boolean isCrossFileEnabled() {
        return settingsPrefs.getBoolean("crossFileEnabled", true);
    }

    public static boolean isNoticeChecked() {
        return settingsPrefs.getBoolean("noticeChecked", false);
    }

    public static boolean isShelfRebuildSkipped() {
        return settingsPrefs.getBoolean("shelfRebuildSkipped", false);
    }

    public static boolean isHintHiddenOnSideMenu() {
        return settingsPrefs.getBoolean("hintHiddenOnSideMenu", false);
    }

    public static boolean isShelfHeaderEnabled() {
        return settingsPrefs.getBoolean("shelfHeaderEnabled", true);
    }

    /**
     * Held only in memory: whether the shelf is on screen.
     */
    public static void setShelfVisible(boolean visible) {
        shelfVisible = visible;
    }

    /**
     * The settings file of versions before the current one kept its values under "settings".
     */
    public static SharedPreferences getLegacySetting() {
        // Opens a different file from settingsPrefs: "settings" here, "setting" there.
        return ApplicationInit.baseContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Copies every value of the given file into the current settings file.
     */
    public static void setCurrentSetting(SharedPreferences source) {
        // Merges into the current file. Keys missing from the source stay, keys with the same name
        // are overwritten, and values of any type other than these five are skipped. Cached fields
        // are not refreshed, so cached getters keep their earlier values until resetSettings, a
        // matching setter or a process restart.
        SharedPreferences.Editor editor = settingsPrefs.edit();
        for (java.util.Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // A single apply covers every copied entry, so all of them land in memory together.
        editor.apply();
    }

    // Switches of the account, payment and share screens; they stay off ("not a member") until
    // the server says otherwise.

    public boolean isEnabled() {
        // Unset defaults: accountEnabled, shareEnabled and wxEnabled read true, while member and
        // wechatPayEnabled read false.
        return settingsPrefs.getBoolean("accountEnabled", true);
    }

    public boolean isShareEnabled() {
        return settingsPrefs.getBoolean("shareEnabled", true);
    }

    public boolean isWxEnabled() {
        return settingsPrefs.getBoolean("wxEnabled", true);
    }

    public boolean isMember() {
        return settingsPrefs.getBoolean("member", false);
    }

    public boolean isWechatPayEnabled() {
        return settingsPrefs.getBoolean("wechatPayEnabled", false);
    }

    // Names under which the text panel reads the page layout, in dp.

    public int getMarginLeft() {
        // All eight left/right names return the same customized padding, so both sides are always
        // equal, and none of them looks at the format type.
        return getCustomizedLeftRightPadding();
    }

    public int getLeftMargin() {
        return getCustomizedLeftRightPadding();
    }

    public int getLeftPadding() {
        return getCustomizedLeftRightPadding();
    }

    public int getContentLeftMargin() {
        return getCustomizedLeftRightPadding();
    }

    public int getRightMargin() {
        return getCustomizedLeftRightPadding();
    }

    public int getRightPadding() {
        return getCustomizedLeftRightPadding();
    }

    public int getPaddingRight() {
        return getCustomizedLeftRightPadding();
    }

    public int getContentRightMargin() {
        return getCustomizedLeftRightPadding();
    }

    /**
     * Top goes through getTopPadding with its header and format rules. Bottom returns the raw
     * customized value for every format type.
     */
    public int getTopMargin() {
        return getTopPadding();
    }

    public int getBottomMargin() {
        return getCustomizedTopBottomPadding();
    }

    public int getBottomPadding() {
        return getCustomizedTopBottomPadding();
    }

    /**
     * Widens the int from getParagraphSpaceDp, so the result never has a fractional part.
     */
    public float getParagraphSpacing() {
        return getParagraphSpaceDp();
    }

    public int getSelectionColorIndex() {
        return getDefaultNoteColor();
    }

    /**
     * Each of these five names returns getPageTurningMode, so they always agree with one another.
     */
    public int getPageMode() {
        return getPageTurningMode();
    }

    public int getReadMode() {
        return getPageTurningMode();
    }

    public int getLayoutMode() {
        return getPageTurningMode();
    }

    public int getFlingMode() {
        return getPageTurningMode();
    }

    public int getScrollTurnMode() {
        return getPageTurningMode();
    }
}
