package com.nd.android.pandareader.zone.softwarecommend;

import com.baidu.shucheng.ui.download.DownloadManager;

import java.io.File;

/**
 * Hands the end of the program's download to the service's handler: message 1 with the file, or
 * message 0.
 */
class SoftwareCommendDownloadCallback implements DownloadManager.Callback {

    private final SoftwareCommendService service;

    SoftwareCommendDownloadCallback(SoftwareCommendService service) {
        this.service = service;
    }

    @Override
    public void onDownloaded(File file) {
        service.handler.obtainMessage(1, file).sendToTarget();
    }

    @Override
    public void onFailed(String url) {
        service.handler.sendEmptyMessage(0);
    }
}
