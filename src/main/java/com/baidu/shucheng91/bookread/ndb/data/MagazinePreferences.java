package com.baidu.shucheng91.bookread.ndb.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The magazine reader's settings ("magazine" preferences): how a page is scaled (adaptive: to the
 * screen keeping its proportions; pan-scan: filling the screen), the page effect, and the display
 * style with the status and title bars hidden or shown.
 */
public class MagazinePreferences {
    private final SharedPreferences prefs;
    /** The page effect as it was when these were read: a reader compares it with newly read ones. */
    private int effect;

    public MagazinePreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("magazine", Context.MODE_PRIVATE);
        effect = prefs.getInt("effect", 0);
    }

    public boolean isAdaptive() {
        return prefs.getBoolean("adaptive", true);
    }

    public boolean isPanScan() {
        return prefs.getBoolean("pan_scan", false);
    }

    public void setScaleMode(boolean adaptive, boolean panScan) {
        prefs.edit().putBoolean("adaptive", adaptive).putBoolean("pan_scan", panScan).apply();
    }

    /** The page effect (EffectFactory's code). */
    public int getEffectType() {
        return effect;
    }

    public void setEffectType(int type) {
        effect = type;
        prefs.edit().putInt("effect", type).apply();
    }

    public int getDisplayStyle() {
        return prefs.getInt("display_style", 0);
    }

    public boolean isHideStatusBar() {
        return prefs.getBoolean("hide_status_bar", false);
    }

    public boolean isHideTitleBar() {
        return prefs.getBoolean("hide_title_bar", false);
    }

    public void setDisplayMode(int style, boolean hideStatusBar, boolean hideTitleBar) {
        prefs.edit().putInt("display_style", style).putBoolean("hide_status_bar", hideStatusBar)
                .putBoolean("hide_title_bar", hideTitleBar).apply();
    }
}
