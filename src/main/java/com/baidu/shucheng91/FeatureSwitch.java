package com.baidu.shucheng91;

/**
 * Features that this build turns on or off.
 */
public class FeatureSwitch {

    public static boolean isModeSwitchEnabled() {
        return true;
    }
}
