package com.baidu.shucheng91.tips;

import android.content.Context;

/**
 * Which one-time tips were already shown (the "tips" preferences file).
 */
public class TipsHelper {

    /**
     * Forgets every shown tip, so each shows again.
     */
    public static void reset(Context context) {
        context.getSharedPreferences("tips", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
