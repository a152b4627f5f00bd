package com.baidu.shucheng91.common;

/** Switches of the app's own behaviour: enabled = the debug mode (more logging); off unless a test or a developer sets it. */
public class AppSwitches {
    private static final AppSwitches INSTANCE = new AppSwitches();

    public boolean enabled;

    public static AppSwitches getInstance() {
        return INSTANCE;
    }
}
