/*
 * Stores three extra reading options, with each setter writing one key of the private "extra"
 * preferences file through apply, so the write reaches disk in the background and the setters can
 * be called in any order.
 */
package common.helper.android.app.data;

import android.content.Context;

/**
 * The extra reading options (level, enabled, visible), kept in the "extra" preferences file.
 */
public class ExtraSettings {

    /**
     * A later call with the same key replaces the earlier value.
     */
    public static void setLevel(Context context, int level) {
        context.getSharedPreferences("extra", Context.MODE_PRIVATE).edit().putInt("level", level).apply();
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("extra", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }

    public static void setVisible(Context context, boolean visible) {
        context.getSharedPreferences("extra", Context.MODE_PRIVATE).edit().putBoolean("visible", visible).apply();
    }
}
