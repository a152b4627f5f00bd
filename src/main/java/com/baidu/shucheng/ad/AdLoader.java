package com.baidu.shucheng.ad;

/** Ad loading. OnPullAdListener: told when ads are to be fetched again. */
public interface AdLoader {

    interface OnPullAdListener {
        void onPullAd();
    }
}
