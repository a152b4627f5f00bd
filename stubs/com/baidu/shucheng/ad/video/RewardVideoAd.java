// Stand-in for the reward-video ad layer (its ad SDKs are not served): a loaded reward video.
package com.baidu.shucheng.ad.video;

/**
 * No ad network answers here: loading reports "no ad" unless a test's own call set
 * {@link RewardVideoAdLoader#setFill(boolean)}; then the video loads and, shown, plays to its end.
 */
public class RewardVideoAd {

    private final RewardVideoAdListener listener;
    private final boolean fill;
    private boolean loaded;

    RewardVideoAd(RewardVideoAdListener listener, boolean fill) {
        this.listener = listener;
        this.fill = fill;
    }

    /** enforce: show as soon as it is loaded. */
    public void load(boolean enforce) {
        listener.onStartLoading();
        if (!fill) {
            listener.onADError("-1", "no ad");
            return;
        }
        loaded = true;
        listener.onADLoaded();
        listener.onADCached();
        if (enforce) {
            show();
        }
    }

    public void show() {
        if (!loaded) {
            listener.onADError("-1", "no ad");
            return;
        }
        listener.onADShow("");
        listener.onADComplete();
        listener.onADClose();
    }
}
