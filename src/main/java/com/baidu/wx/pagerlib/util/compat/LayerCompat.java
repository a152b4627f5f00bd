package com.baidu.wx.pagerlib.util.compat;

import android.os.Build;

/**
 * What the device's view layers can do. (LayerTypeHelper callers point here.)
 */
public final class LayerCompat {

    private LayerCompat() {
    }

    /** Hardware layers came with API 11. */
    public static boolean isHardwareLayerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether views must draw into a software layer: only where hardware layers are missing. */
    public static boolean needSoftwareLayer() {
        return !isHardwareLayerSupported();
    }
}
