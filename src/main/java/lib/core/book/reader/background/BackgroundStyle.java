package lib.core.book.reader.background;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/**
 * A reading background or text colour. Category 0 is a page background, 1 a text colour, 2 a
 * preset (background and text colour together) and 3 the theme's default.
 */
public class BackgroundStyle {
    public static final int CATEGORY_BACKGROUND = 0;
    public static final int CATEGORY_TEXT = 1;
    public static final int CATEGORY_PRESET = 2;
    public static final int CATEGORY_DEFAULT = 3;

    /** The reader's own picture (cropped to the screen), kept per day/night mode. */
    public static final BackgroundStyle CUSTOM = new BackgroundStyle("custom", CATEGORY_BACKGROUND, BackgroundType.custom_drawable, 0, 0xFF333333);
    public static final BackgroundStyle DEFAULT = new BackgroundStyle("default", CATEGORY_DEFAULT, BackgroundType.color, 0xFFFFFFFF, 0xFF333333);

    public static final BackgroundStyle[] BACKGROUNDS = {
            background("bg_white", 0xFFFFFFFF), background("bg_paper", 0xFFF6EFD9), background("bg_green", 0xFFCCE8CF),
            background("bg_blue", 0xFFDCE6F1), background("bg_pink", 0xFFF8E5E5), CUSTOM
    };
    public static final BackgroundStyle[] COLORS = {
            text("text_black", 0xFF333333), text("text_brown", 0xFF5B4636), text("text_green", 0xFF2F5233),
            text("text_blue", 0xFF2A4A6B), text("text_grey", 0xFF777777)
    };
    public static final BackgroundStyle[] PRESETS = {
            preset("preset_0", 0xFFFFFFFF, 0xFF333333), preset("preset_1", 0xFFF6EFD9, 0xFF5B4636),
            preset("preset_2", 0xFFCCE8CF, 0xFF2F5233), preset("preset_3", 0xFFDCE6F1, 0xFF2A4A6B),
            preset("preset_4", 0xFFF8E5E5, 0xFF6B2A2A), preset("preset_5", 0xFFF3E3D3, 0xFF9A4425),
            preset("preset_6", 0xFFDDEEF3, 0xFF2A7393), preset("preset_7", 0xFFE3E8F6, 0xFF3658AB)
    };

    private final String name;
    private final int category;
    private final BackgroundType type;
    private final int color;
    private final int textColor;

    private BackgroundStyle(String name, int category, BackgroundType type, int color, int textColor) {
        this.name = name;
        this.category = category;
        this.type = type;
        this.color = color;
        this.textColor = textColor;
    }

    private static BackgroundStyle background(String name, int color) {
        return new BackgroundStyle(name, CATEGORY_BACKGROUND, BackgroundType.color, color, 0xFF333333);
    }

    private static BackgroundStyle text(String name, int textColor) {
        return new BackgroundStyle(name, CATEGORY_TEXT, BackgroundType.color, 0, textColor);
    }

    private static BackgroundStyle preset(String name, int color, int textColor) {
        return new BackgroundStyle(name, CATEGORY_PRESET, BackgroundType.color, color, textColor);
    }

    /** The style of that name among all styles; null when none. */
    public static BackgroundStyle find(String name) {
        if (DEFAULT.name.equals(name)) {
            return DEFAULT;
        }
        for (BackgroundStyle[] group : new BackgroundStyle[][] {BACKGROUNDS, COLORS, PRESETS}) {
            for (BackgroundStyle style : group) {
                if (style.name.equals(name)) {
                    return style;
                }
            }
        }
        return null;
    }

    /** The file of the reader's own background picture for "day" or "night" (temp: while cropping). */
    public static String getBgPath(String mode, boolean temp) {
        return new File(dir(), "bg_" + mode + (temp ? "_temp" : "") + ".jpg").getAbsolutePath();
    }

    /** The copy of the picture kept once it is applied. */
    public static String getSavedBgPath(String mode) {
        return new File(dir(), "bg_" + mode + "_saved.jpg").getAbsolutePath();
    }

    public static boolean hasCustomBg(String mode) {
        return new File(getBgPath(mode, false)).exists();
    }

    private static File dir() {
        File dir = new File(StorageUtils.getAppDir(), "backgrounds");
        dir.mkdirs();
        return dir;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public BackgroundType getType() {
        return type;
    }

    /** = getType (the chapter-head ad page's name). */
    public BackgroundType getMode() {
        return type;
    }

    public int getColor() {
        return color;
    }

    /** The drawable resource of a drawable background (none here: 0). */
    public int getDrawableRes() {
        return 0;
    }

    public int getTextColor() {
        return textColor;
    }
}
