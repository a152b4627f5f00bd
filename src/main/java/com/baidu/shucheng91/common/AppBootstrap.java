package com.baidu.shucheng91.common;

import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.power.SavePower;

/**
 * What the older base screens start when they are created: the save-power state, when the user
 * chose save-power mode. Runs once.
 */
public class AppBootstrap {

    private static boolean started;

    public static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        if (AppSettings.getPowerMode() == SavePower.MODE_SAVE_POWER) {
            SavePower.getInstance().start();
        }
    }
}
