package com.nd.android.pandareader.setting;

import android.graphics.PointF;

/**
 * A saved reading colour scheme (one scheme.ini of the storage's SettingScheme folder): the
 * background (style 1: an image path, else a colour), text colour and size, spacings, night
 * colours, font, the colour picker's points and size, and a display name.
 */
public class ColorScheme {
    private int style;
    private String backgroundImage;
    private int backgroundColor;
    private int textColor;
    private int textSize;
    private int lineSpacing;
    private int paragraphSpacing;
    private int charSpacing;
    private String nightBackground;
    private String nightTextColor;
    private String fontFace;
    private long fileSize;
    private String name;
    private PointF[] colorPickerPoints;
    private float[] colorPickerSize;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    public void setCharSpacing(int charSpacing) {
        this.charSpacing = charSpacing;
    }

    public void setNightBackground(String nightBackground) {
        this.nightBackground = nightBackground;
    }

    public void setNightTextColor(String nightTextColor) {
        this.nightTextColor = nightTextColor;
    }

    public void setFontFace(String fontFace) {
        this.fontFace = fontFace;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColorPickerPoints(PointF[] colorPickerPoints) {
        this.colorPickerPoints = colorPickerPoints;
    }

    public void setColorPickerSize(float[] colorPickerSize) {
        this.colorPickerSize = colorPickerSize;
    }

    /** The kind of background: 1 an image ({@link #getImagePath()}), else a colour. */
    public int getType() {
        return style;
    }

    public String getImagePath() {
        return backgroundImage;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public int getCharSpacing() {
        return charSpacing;
    }

    public String getNightBackground() {
        return nightBackground;
    }

    public String getNightTextColor() {
        return nightTextColor;
    }

    public String getFontFace() {
        return fontFace;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Makes the scheme the reader's for the current mode (day or night): its background (an image
     * for type 1, else its colour), its text size, and the mode's scheme values the older theme
     * screen shows.
     */
    public static void apply(ColorScheme scheme) {
        SettingManager settings = SettingManager.getInstance();
        if (scheme.getType() == 1) {
            settings.setBackgroundType(1);
            settings.setBackgroundImage(scheme.getImagePath());
        } else {
            settings.setBackgroundType(2);
            settings.setBackgroundColor(scheme.getBackgroundColor());
        }
        com.baidu.shucheng91.setting.ReaderSettings.setFontSize(scheme.getTextSize());
        settings.setModeScheme(settings.isDayMode(), scheme);
    }
}
