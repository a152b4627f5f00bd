// Stand-in for the reward-video ad layer (its ad SDKs are not served): plays a welfare task's video.
package com.baidu.shucheng.ad.video;

import android.app.Activity;

public final class WelfareVideoAdLoader {

    private WelfareVideoAdLoader() {
    }

    /** No ad network answers here: the callback hears "no ad". */
    public static void load(Activity activity, String id, WelfareVideoAd.Callback callback) {
        callback.noAd();
    }
}
