// Stand-in for the reward-video ad layer (its ad SDKs are not served): makes the page's reward video.
package com.baidu.shucheng.ad.video;

import android.app.Activity;

import com.baidu.netprotocol.VideoAdConfBean;

public final class RewardVideoAdLoader {

    private static boolean fill;

    private RewardVideoAdLoader() {
    }

    /** Whether the ad network has a video (a test's own call; none by default). */
    public static void setFill(boolean hasVideo) {
        fill = hasVideo;
    }

    public static RewardVideoAd load(Activity activity, VideoAdConfBean config, RewardVideoAdListener listener) {
        return new RewardVideoAd(listener, fill);
    }
}
