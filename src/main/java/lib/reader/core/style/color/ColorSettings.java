package lib.reader.core.style.color;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/**
 * The reader's own text and background colours, for day and for night (0 = the theme's), and the
 * colour picker's place for each ([x, y, alpha]), kept in the "reader_colors" preferences.
 */
public class ColorSettings {
    private static final float DEFAULT_PICKER_VALUE = 0.5f;

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences("reader_colors", Context.MODE_PRIVATE);
    }

    private static String key(String what, boolean isDay) {
        return what + (isDay ? "_day" : "_night");
    }

    public static void saveTextColor(boolean isDay, int color) {
        prefs().edit().putInt(key("text_color", isDay), color).apply();
    }

    public static void saveBackgroundColor(boolean isDay, int color) {
        prefs().edit().putInt(key("bg_color", isDay), color).apply();
    }

    public static int getTextColor(boolean isDay) {
        return prefs().getInt(key("text_color", isDay), 0);
    }

    public static int getBackgroundColor(boolean isDay) {
        return prefs().getInt(key("bg_color", isDay), 0);
    }

    private static float[] getHsv(String what, boolean isDay) {
        SharedPreferences prefs = prefs();
        float[] values = new float[3];
        for (int i = 0; i < values.length; i++) {
            values[i] = prefs.getFloat(key(what, isDay) + i, DEFAULT_PICKER_VALUE);
        }
        return values;
    }

    private static void saveHsv(String what, boolean isDay, float[] values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < values.length; i++) {
            editor.putFloat(key(what, isDay) + i, values[i]);
        }
        editor.apply();
    }

    /** The picker's place for the text colour: [x, y, alpha]. */
    public static float[] getTextHsv(boolean isDay) {
        return getHsv("text_hsv", isDay);
    }

    public static float[] getBackgroundHsv(boolean isDay) {
        return getHsv("bg_hsv", isDay);
    }

    public static void saveTextHsv(boolean isDay, float[] values) {
        saveHsv("text_hsv", isDay, values);
    }

    public static void saveBackgroundHsv(boolean isDay, float[] values) {
        saveHsv("bg_hsv", isDay, values);
    }

    /** Puts the saved colours of day or night into the config in use. */
    public static void applyConfig(ColorConfig config, boolean isDay) {
        config.setForegroundColor(getTextColor(isDay));
        config.setBackgroundColor(getBackgroundColor(isDay));
    }
}
