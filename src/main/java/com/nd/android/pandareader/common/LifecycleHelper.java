package com.nd.android.pandareader.common;

/**
 * Counts the older content screens that are in the foreground: they report their pause and
 * resume here.
 */
public class LifecycleHelper {

    private static int resumed;

    public static synchronized void onActivityResumed() {
        resumed++;
    }

    public static synchronized void onActivityPaused() {
        if (resumed > 0) {
            resumed--;
        }
    }

}
