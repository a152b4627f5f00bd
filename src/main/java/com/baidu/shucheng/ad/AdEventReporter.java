package com.baidu.shucheng.ad;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;

/**
 * Records what happens to an ad (event, source, action, type, codes ...) with the app's analytics.
 */
public final class AdEventReporter {

    private AdEventReporter() {
    }

    public static void report(String event, Object... values) {
        Object[] all = new Object[values.length + 1];
        all[0] = event;
        System.arraycopy(values, 0, all, 1, values.length);
        StatHelper.logEvent(ApplicationInit.baseContext, all);
    }
}
