// Stand-in for the reward-video ad layer (its ad SDKs are not served): the listener a page gives.
package com.baidu.shucheng.ad.video;

public interface RewardVideoAdListener {
    void onADLoaded();

    void onADShow(String brandName);

    void onADClick();

    void onADClose();

    void onADPlatformShow();

    void onADComplete();

    void onADError(String code, String message);

    void onADSkip();

    void onStartLoading();

    void onADCached();
}
