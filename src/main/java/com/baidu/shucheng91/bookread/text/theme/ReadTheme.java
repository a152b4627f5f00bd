/*
 * Holds one reading theme as a name plus four colours and maps the reader's many colour and icon
 * queries onto them. Most colour getters return one of the four stored colours, while the
 * accent-based ones read a single app colour resource, so every ReadTheme gives the same accent.
 * Icon getters go through the private icon helper, which loads a drawable from the application's
 * base context on every call; nearly all menu icons resolve to the same normal, on and disabled
 * resources. A few getters return a resource id instead of a Drawable.
 */
package com.baidu.shucheng91.bookread.text.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

/**
 * A reading theme: the colours of the reader's panels and the icons drawn on them.
 */
public class ReadTheme {

    /**
     * The key the theme is known by; getName returns it as stored.
     */
    private final String name;
    /**
     * The four stored colours are packed ARGB ints; every colour getter below returns one of them
     * unless it goes through getAccentColor.
     */
    private final int backgroundColor;
    private final int titleColor;
    private final int textColor;
    private final int dividerColor;

    /**
     * Stores the arguments without checks; since every field is final, a theme never changes after
     * construction.
     */
    public ReadTheme(String name, int backgroundColor, int titleColor, int textColor, int dividerColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.textColor = textColor;
        this.dividerColor = dividerColor;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * The share icons each load their own drawable, unlike the menu icons further down, which
     * mostly share one resource.
     */
    public Drawable getShareQqIcon() {
        return icon(R.drawable.share_qq_loves);
    }

    /**
     * Despite the name, this loads the copy-link drawable.
     */
    public Drawable getShareDownloadIcon() {
        return icon(R.drawable.share_copy_link_loves);
    }

    public Drawable getShareWeixinIcon() {
        return icon(R.drawable.share_weixin_loves);
    }

    public Drawable getShareWeixinCircleIcon() {
        return icon(R.drawable.share_friend_loves);
    }

    public Drawable getShareSinaIcon() {
        return icon(R.drawable.share_sina_loves);
    }

    public Drawable getShareQzoneIcon() {
        return icon(R.drawable.share_qq_zone_loves);
    }

    /** The theme's accent: title bars, buttons and links of pages shown over the reader. */
    public int getAccentColor() {
        // Read from the app resources on each call rather than stored, so the colours given to the
        // constructor cannot change it and every ReadTheme returns the same accent.
        return ContextCompat.getColor(ApplicationInit.baseContext, R.color.file_browser_accent);
    }

    /** The colour of the chosen row in the theme's lists (the chapter being read). */
    public int getSelectedTextColor() {
        // Seven getters return the accent: this one, getButtonColor, getEnabledColor,
        // getHighlightColor, getIndicatorSelectedColor, getMenuTextAltColor and
        // getOfflineButtonTextColor, so all of them follow the one colour resource.
        return getAccentColor();
    }

    public int getButtonColor() {
        return getAccentColor();
    }

    /**
     * Sub text shows in the same colour as body text.
     */
    public int getSubTextColor() {
        return textColor;
    }

    /**
     * Returns the title colour, not the accent, so text highlighted this way differs from
     * getHighlightColor.
     */
    public int getHighlightTextColor() {
        return titleColor;
    }

    /**
     * These load their own drawables rather than the shared reader menu icons.
     */
    public Drawable getBackIcon() {
        return icon(R.drawable.theme_back_icon);
    }

    public Drawable getRefreshIcon() {
        return icon(R.drawable.file_browser_refresh);
    }

    public Drawable getArrowIcon() {
        return icon(R.drawable.file_folder_arrow);
    }

    public Drawable getFileIcon() {
        return icon(R.drawable.ic_book_file_txt);
    }

    /**
     * Each call asks the resources through ApplicationInit.baseContext, so a theme needs no
     * context of its own and nothing is cached; being static, it cannot read the theme's fields,
     * so every icon is the same whichever ReadTheme is asked. Drawables loaded from one resource
     * share constant state, so a caller that tints one should call mutate first or the tint can
     * show on others.
     */
    private static Drawable icon(int resId) {
        return ContextCompat.getDrawable(ApplicationInit.baseContext, resId);
    }

    /** The background of the reader's setting menus. */
    public int getMenuBackgroundColor() {
        // Menu, panel, sub-panel and download backgrounds all return backgroundColor, so one
        // stored colour drives all these surfaces.
        return backgroundColor;
    }

    /**
     * Like header, toolbar, normal and button text, this returns the stored titleColor.
     */
    public int getTitleTextColor() {
        return titleColor;
    }

    /** The text of the menus' labels (beside their seek bars). */
    public int getLabelTextColor() {
        // Returns the body text colour, the same value as getToggleTextColor, getCloseTextColor,
        // getDozeTextColor and the other text getters outside the title group.
        return textColor;
    }

    /** The text of the menus' switches while off (on: the accent). */
    public int getToggleTextColor() {
        return textColor;
    }

    /** The colour picker menu's reset button. */
    public Drawable getResetButtonDrawable() {
        return icon(R.drawable.reset_color_button);
    }

    /** The colour picker's field and slider images (bitmaps). */
    public Drawable getColorPickerDrawable() {
        return icon(R.drawable.hsv_color_picker);
    }

    /**
     * Loaded from a fixed resource, so the slider looks the same whichever ReadTheme is asked.
     */
    public Drawable getColorSliderDrawable() {
        return icon(R.drawable.hsv_color_slider);
    }

    /** Colours of the reader menus' parts, taken from the theme's few colours. */
    public int getBorderColor() {
        // Every getter of border, stroke, split, indicator, group divider, disabled, button
        // background and close background colour returns dividerColor, so a theme cannot give
        // these parts different colours.
        return dividerColor;
    }

    public int getButtonBackgroundColor() {
        return dividerColor;
    }

    public int getButtonTextColor() {
        return titleColor;
    }

    public int getCloseBackgroundColor() {
        return dividerColor;
    }

    public int getCloseTextColor() {
        return textColor;
    }

    /**
     * A disabled element therefore draws in the same colour as borders and indicators, while
     * getEnabledColor uses the accent.
     */
    public int getDisabledColor() {
        return dividerColor;
    }

    public int getDownloadBgColor() {
        return backgroundColor;
    }

    public int getDozeTextColor() {
        return textColor;
    }

    public int getEnabledColor() {
        return getAccentColor();
    }

    public int getGroupDividerColor() {
        return dividerColor;
    }

    public int getHeaderTextColor() {
        return titleColor;
    }

    public int getHighlightColor() {
        return getAccentColor();
    }

    public int getIndicatorColor() {
        return dividerColor;
    }

    public int getIndicatorSelectedColor() {
        return getAccentColor();
    }

    public int getItemStrokeColor() {
        return dividerColor;
    }

    public int getItemTextColor() {
        return textColor;
    }

    public int getMenuTextAltColor() {
        return getAccentColor();
    }

    public int getMenuTextColor() {
        return textColor;
    }

    /**
     * Normal text takes the title colour, while menu and item text take textColor, so the two
     * differ whenever a theme's title and text colours do.
     */
    public int getNormalTextColor() {
        return titleColor;
    }

    public int getOfflineButtonTextColor() {
        return getAccentColor();
    }

    public int getPanelBackgroundColor() {
        return backgroundColor;
    }

    public int getPanelColor() {
        return backgroundColor;
    }

    public int getPanelLayoutColor() {
        return backgroundColor;
    }

    /**
     * Despite their names, getPrimaryColor and getSecondaryColor return Drawables: the on and off
     * menu icons, not colours.
     */
    public Drawable getPrimaryColor() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getSecondaryColor() {
        return icon(R.drawable.reader_menu_icon);
    }

    public int getStrokeColor() {
        return dividerColor;
    }

    public int getSubPanelBgColor() {
        return backgroundColor;
    }

    public int getSubTitleColor() {
        return textColor;
    }

    public int getThemeSplitColor() {
        return dividerColor;
    }

    public int getToolbarTextColor() {
        return titleColor;
    }

    /**
     * Each Off/On pair loads reader_menu_icon and reader_menu_icon_on; pass the off form as normal
     * and the on form as selected to ThemeUtils.createDrawableSelector.
     */
    public Drawable getBookNoteOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getBookNoteOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getBookmarkOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getBookmarkOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getBrightnessDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getBrightnessOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getBrightnessOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    /**
     * Single icons such as this one all resolve to reader_menu_icon, so replacing that resource
     * changes every one of them at once.
     */
    public Drawable getCatalogDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getChooseBg() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getClassicStyleIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getClassicStyleSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getColorSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getComicStyleIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getComicStyleSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getCommentDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getContentsIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getCustomStyleIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getCustomStyleSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getDayIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDaySideIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDefaultItemDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDesktopIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDetailIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDownloadDividerDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDownloadIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getDozeDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getEnglishStyleIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getEnglishStyleSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getEyeProtectIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getEyeProtectSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getFeedbackIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getFloatIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getFontDecreaseIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getFontIncreaseIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getFontMoreIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getImmerseOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getImmerseOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    /**
     * Returns the resource id of the on icon, not a Drawable, so the caller resolves it itself,
     * for example with setImageResource; getThemeSelectedDrawable and getSelectedDrawable do the
     * same.
     */
    public int getItemSelectedDrawable() {
        return R.drawable.reader_menu_icon_on;
    }

    public Drawable getLeftIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getLocalSearchIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getMenuIconOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getMenuIconOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getMoreIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getMoreThemeIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getNextPageIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getNightIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getNightReadDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getNightSideIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getOfflineIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getOrientationIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getOrientationSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    /**
     * Disabled forms load reader_menu_icon_disabled and fit the third argument of
     * ThemeHelper.createStateList, whose disabled entry outranks selected.
     */
    public Drawable getPrevDisabledIcon() {
        return icon(R.drawable.reader_menu_icon_disabled);
    }

    public Drawable getPrevEnabledIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getReminderOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getReminderOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getReportIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getRewardDisabledIcon() {
        return icon(R.drawable.reader_menu_icon_disabled);
    }

    public Drawable getRewardOffIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getRewardOnIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getRightIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getSettingsDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getShareIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getSpeedIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getStateNormalIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getStateSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getSubPanelDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getSwitchOffDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getSwitchOnDrawable() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getTextPanelIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getTextPanelSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public int getThemeSelectedDrawable() {
        return R.drawable.reader_menu_icon_on;
    }

    /** The check mark on a selected colour (the notes' colour filter). */
    public int getSelectedDrawable() {
        return R.drawable.reader_menu_icon_on;
    }

    public Drawable getTimingIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getTopDrawable() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getVoiceIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    /**
     * Voice-read has three forms, disabled, off and on, matching createStateList's disabled,
     * normal and selected arguments.
     */
    public Drawable getVoiceReadDisabled() {
        return icon(R.drawable.reader_menu_icon_disabled);
    }

    public Drawable getVoiceReadOff() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getVoiceReadOn() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getVolumeTurnIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getVolumeTurnSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }

    public Drawable getWordStyleIcon() {
        return icon(R.drawable.reader_menu_icon);
    }

    public Drawable getWordStyleSelectedIcon() {
        return icon(R.drawable.reader_menu_icon_on);
    }


    /** The theme's background picture (none of the built-in themes has one: empty). */
    public String getBackgroundImage() {
        // Never null, so a caller can test it with isEmpty alone.
        return "";
    }
}
