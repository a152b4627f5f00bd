package lib.core.book.reader.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.setting.ReaderSettings;

/**
 * The reading background and text colour chosen for day and for night, kept in the preferences by
 * style name. A preset sets both; the default (BackgroundStyle.DEFAULT) stands until one is chosen.
 */
public class BackgroundManager {
    private static final String PREFS = "reader_background";

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static BackgroundStyle read(String key) {
        BackgroundStyle style = BackgroundStyle.find(prefs().getString(key, null));
        return style != null ? style : BackgroundStyle.DEFAULT;
    }

    /** The page background of the mode. */
    public static BackgroundStyle getBackground(boolean dayMode) {
        return read(dayMode ? "bg_day" : "bg_night");
    }

    /** The page background of the reader's current mode (day or night). */
    public static BackgroundStyle getCurrent() {
        return getBackground(ReaderSettings.isDayMode());
    }

    /** The text colour of the mode. */
    public static BackgroundStyle getColorStyle(boolean dayMode) {
        return read(dayMode ? "text_day" : "text_night");
    }

    /** The preset in use in the current mode, or null. */
    public static BackgroundStyle getSelectedPreset() {
        BackgroundStyle style = getBackground(ReaderSettings.isDayMode());
        return style.getCategory() == BackgroundStyle.CATEGORY_PRESET ? style : null;
    }

    public static void setStyle(BackgroundStyle style, boolean dayMode) {
        SharedPreferences.Editor editor = prefs().edit();
        String bgKey = dayMode ? "bg_day" : "bg_night";
        String textKey = dayMode ? "text_day" : "text_night";
        if (style.getCategory() == BackgroundStyle.CATEGORY_TEXT) {
            editor.putString(textKey, style.getName());
        } else if (style.getCategory() == BackgroundStyle.CATEGORY_PRESET) {
            editor.putString(bgKey, style.getName()).putString(textKey, style.getName());
        } else {
            editor.putString(bgKey, style.getName());
        }
        editor.apply();
    }
}
