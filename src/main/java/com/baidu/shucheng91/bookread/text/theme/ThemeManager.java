package com.baidu.shucheng91.bookread.text.theme;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reading themes by name ("custom_day", "night") and the one in use.
 */
public class ThemeManager {

    private static final Map<String, ReadTheme> THEMES = new LinkedHashMap<>();

    static {
        THEMES.put("custom_day", new ReadTheme("custom_day", 0xFFFFFFFF, 0xFF333333, 0xFF666666, 0xFFE5E5E5));
        THEMES.put("night", new ReadTheme("night", 0xFF1E1E1E, 0xFFB0B0B0, 0xFF8C8C8C, 0xFF333333));
    }

    /** The theme in use; until the first applyTheme, the one of the stored day/night setting. */
    private static String current;

    public static ReadTheme getCurrentTheme() {
        if (current == null) {
            applyTheme();
        }
        return getTheme(current);
    }

    /** Same as getCurrentTheme. */
    public static ReadTheme getCurrent() {
        return getCurrentTheme();
    }

    /** Same as getCurrentTheme. */
    public static ReadTheme getTheme() {
        return getCurrentTheme();
    }

    /** The theme of that name; an unknown name gives the day theme. */
    public static ReadTheme getTheme(String name) {
        ReadTheme theme = THEMES.get(name);
        return theme != null ? theme : THEMES.get("custom_day");
    }

    /** The theme follows the reader's day/night setting. */
    public static synchronized void applyTheme() {
        current = com.baidu.shucheng91.setting.ReaderSettings.isDayMode() ? "custom_day" : "night";
    }

    private static final java.util.List<Object> listeners = new java.util.ArrayList<>();

    /** Keeps something that follows theme changes (the reader's ad bar...). */
    public static synchronized void register(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }
}
