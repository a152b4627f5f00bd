// Stand-in for the reward-video ad layer (its ad SDKs are not served): a welfare task's video.
package com.baidu.shucheng.ad.video;

public class WelfareVideoAd {

    /** The result of a welfare video. */
    public interface Callback {
        void noAd();

        void onSuccess();

        void onFail();
    }
}
