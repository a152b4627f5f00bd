/*
 * Wraps RewardVideoAdLoader.load in a VideoAd, passing an anonymous listener that turns the ad
 * layer's many events into the three Callback calls; the returned VideoAd's start then calls the
 * ad's load. The listener keeps one flag, completed, shared between its completion and close
 * events, so success needs onADComplete to arrive before onADClose.
 */
package com.baidu.shucheng.ad.videoad;

import android.app.Activity;

import com.baidu.netprotocol.VideoAdConfBean;
import com.baidu.shucheng.ad.video.RewardVideoAdListener;
import com.baidu.shucheng.ad.video.RewardVideoAdLoader;

/**
 * Makes a reward video for a page through the reward-video ad layer (RewardVideoAdLoader) and
 * tells the page's VideoAdPlayer.Callback how it ended: complete and success after the video was
 * watched, fail when there is no video.
 */
public class VideoAdLoader {

    /**
     * The extra argument is not used here; a null callback is allowed, and every event then does
     * nothing.
     */
    public static VideoAd load(Activity activity, VideoAdConfBean config, Object extra, final VideoAdPlayer.Callback callback) {
        return new VideoAd(RewardVideoAdLoader.load(activity, config, new RewardVideoAdListener() {
            private boolean completed;

            @Override
            public void onADLoaded() {
            }

            @Override
            public void onADShow(String brandName) {
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onADClose() {
                // Closing before the video reached its end grants nothing: completed is still
                // false, so onSuccess is skipped.
                if (callback != null && completed) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onADPlatformShow() {
            }

            @Override
            public void onADComplete() {
                completed = true;
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onADError(String code, String message) {
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onADSkip() {
            }

            @Override
            public void onStartLoading() {
            }

            @Override
            public void onADCached() {
            }
        }));
    }
}
