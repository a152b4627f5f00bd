package com.baidu.shucheng91.setting.power;

import android.content.Context;
import com.baidu.shucheng91.ApplicationInit;

/**
 * The power level chosen in the settings (one of the levels of the power-level menu), kept in the
 * "setting" preferences file.
 */
public class PowerSavingManager {

    public static int getPowerLevel() {
        return ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("powerLevel", 0);
    }

    public static void setPowerLevel(int level) {
        ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("powerLevel", level).apply();
    }

    public static void reset() {
        ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("powerLevel").apply();
    }
}
