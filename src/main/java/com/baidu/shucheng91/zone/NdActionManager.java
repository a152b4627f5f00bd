package com.baidu.shucheng91.zone;

import android.app.Activity;

import com.baidu.shucheng91.zone.ndaction.NdActionHandler;

/**
 * Holds the NdActionHandler of one screen. activate() drops the messages left from before the
 * screen was left, when it comes back.
 */
public class NdActionManager {

    private final NdActionHandler handler;

    public NdActionManager(Activity activity) {
        this.handler = new NdActionHandler(activity);
    }

    public void activate() {
        handler.removeCallbacksAndMessages(null);
    }

    public NdActionHandler getHandler() {
        return handler;
    }

    public NdActionHandler getActionHandler() {
        return handler;
    }
}
