package com.baidu.wx.pagerlib.compat.device;

import android.os.Build;

/**
 * What the device can show: colour emoji came with API 19.
 */
public final class DeviceCompat {

    private DeviceCompat() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
