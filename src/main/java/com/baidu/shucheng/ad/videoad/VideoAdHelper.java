package com.baidu.shucheng.ad.videoad;

import android.os.Handler;

/**
 * Small helpers of the reward screens.
 */
public final class VideoAdHelper {

    private VideoAdHelper() {
    }

    /** Sends an empty message "what" to the handler (none: nothing). */
    public static void sendMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
