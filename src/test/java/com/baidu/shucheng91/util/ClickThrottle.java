package com.baidu.shucheng91.util;

import android.util.SparseArray;

import java.lang.reflect.Field;

/**
 * Test set-up: forgets the taps of earlier tests. Utils' tap throttle keeps the last tap in static
 * fields, while Robolectric starts each test's clock anew, so an earlier test's tap could swallow
 * this test's first one.
 */
public final class ClickThrottle {

    private ClickThrottle() {
    }

    public static void reset() {
        try {
            Field noClick = Utils.class.getDeclaredField("NO_CLICK");
            noClick.setAccessible(true);
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, noClick.getLong(null));
            Field keys = Utils.class.getDeclaredField("keyClickTimes");
            keys.setAccessible(true);
            ((SparseArray<?>) keys.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
