package com.baidu.shucheng91.util.exit;

/**
 * Whether an exit of the app has been asked for and not yet carried out.
 */
public class ExitGuard {

    private static volatile boolean pending;

    public static boolean isPending() {
        return pending;
    }

    public static void reset() {
        pending = false;
    }
}
