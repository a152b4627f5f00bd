package com.baidu.shucheng91.bookread.text.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

/**
 * A reading theme: the colours of the reader's panels and the icons drawn on them.
 */
public class ReadTheme {

    private final String name;
    private final int backgroundColor;
    private final int titleColor;
    private final int textColor;
    private final int dividerColor;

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

    public Drawable getShareQqIcon() {
        return icon(R.drawable.share_qq_loves);
    }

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
        return ContextCompat.getColor(ApplicationInit.baseContext, R.color.file_browser_accent);
    }

    /** The colour of the chosen row in the theme's lists (the chapter being read). */
    public int getSelectedTextColor() {
        return getAccentColor();
    }

    public int getButtonColor() {
        return getAccentColor();
    }

    public int getSubTextColor() {
        return textColor;
    }

    public int getHighlightTextColor() {
        return titleColor;
    }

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

    private static Drawable icon(int resId) {
        return ContextCompat.getDrawable(ApplicationInit.baseContext, resId);
    }

    /** The background of the reader's setting menus. */
    public int getMenuBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleTextColor() {
        return titleColor;
    }

    /** The text of the menus' labels (beside their seek bars). */
    public int getLabelTextColor() {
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

    public Drawable getColorSliderDrawable() {
        return icon(R.drawable.hsv_color_slider);
    }
}
