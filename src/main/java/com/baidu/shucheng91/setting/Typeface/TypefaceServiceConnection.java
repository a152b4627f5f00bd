package com.baidu.shucheng91.setting.Typeface;

import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.baidu.shucheng91.download.DownloadServiceProxy;

/** The font screen's tie to the download service: its downloads go through it once bound. */
class TypefaceServiceConnection extends DownloadServiceConnection {

    private final TypefaceActivity activity;

    TypefaceServiceConnection(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceReady() {
        activity.downloadServiceHelper = new DownloadServiceProxy(getService());
    }
}
