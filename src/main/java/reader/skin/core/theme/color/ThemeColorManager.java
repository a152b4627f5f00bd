package reader.skin.core.theme.color;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/** The page colour chosen for day and for night, kept in the preferences (by position). */
public class ThemeColorManager {
    private static final String PREFS = "reader_theme_color";

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ThemeColor[] themes(boolean dayMode) {
        return dayMode ? ThemeColor.DAY_THEMES : ThemeColor.NIGHT_THEMES;
    }

    public static void select(ThemeColor theme, boolean dayMode) {
        ThemeColor[] themes = themes(dayMode);
        for (int i = 0; i < themes.length; i++) {
            if (themes[i] == theme) {
                prefs().edit().putInt(dayMode ? "day" : "night", i).apply();
                return;
            }
        }
    }

    /** The chosen colour; the first one until one is chosen. */
    public static ThemeColor getSelected(boolean dayMode) {
        ThemeColor[] themes = themes(dayMode);
        int index = prefs().getInt(dayMode ? "day" : "night", 0);
        return themes[index >= 0 && index < themes.length ? index : 0];
    }
}
