package com.nd.android.pandareaderlib.util;

/**
 * Loads the app's native libraries by name. A library that is not shipped is logged and skipped;
 * its native methods then fail when called.
 */
public class NativeLoader {
    public static boolean load(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger.debug("native library " + name + " not loaded: " + e.getMessage());
            return false;
        }
    }
}
