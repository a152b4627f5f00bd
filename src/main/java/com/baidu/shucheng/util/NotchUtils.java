package com.baidu.shucheng.util;

import com.baidu.shucheng91.util.Utils;

/** Screen cutout (notch) checks; the rest of its helpers are those of {@link Utils}. */
public class NotchUtils extends Utils {

    /** The older vendor notch screens: none known here. */
    public static boolean isLegacyNotch() {
        return false;
    }

    public static boolean hasVendorNotchApi() {
        return false;
    }

    /** Content may be drawn behind the status bar where the screen has a cutout. */
    public static boolean canDrawBehindStatusBar() {
        return hasCutout();
    }
}
