package com.baidu.shucheng91.zone.loder;

import com.baidu.shucheng91.download.NetworkUtils;

/**
 * A load of several chapters at once (a batch download). Before it runs it may ask for the
 * user's consent on a metered network.
 */
public class BatchChapterLoader extends ChapterLoader {

    /**
     * As prepare(onlyWifi); with confirm set, a batch over a metered network is refused too
     * (the caller asks first).
     */
    public boolean prepare(boolean onlyWifi, boolean confirm) {
        if (confirm && !NetworkUtils.isWifiConnected()) {
            return prepare(true);
        }
        return prepare(onlyWifi);
    }
}
