package com.baidu.shucheng.ad.videoad;

import com.baidu.shucheng.ad.video.RewardVideoAd;

/** A reward video loaded for a page (over the reward-video ad layer). */
public class VideoAd {
    private final RewardVideoAd ad;

    VideoAd(RewardVideoAd ad) {
        this.ad = ad;
    }

    /** Loads the video; enforce: play it as soon as it is loaded. */
    public void start(boolean enforce) {
        ad.load(enforce);
    }
}
