package com.baidu.shucheng.setting.popupmenu;

/**
 * The power levels that the settings screen and the power-level menu offer, in the order of their
 * labels (array power_level): a stored index means a position in this list, so the order must not
 * change.
 */
public class PowerLevelOptions {
    private static final int[] LEVELS = {0, 5, 10, 15, 3};

    public static int[] getLevels() {
        return LEVELS;
    }
}
