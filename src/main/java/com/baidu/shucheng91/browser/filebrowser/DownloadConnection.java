package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.baidu.shucheng91.download.DownloadServiceProxy;

/** The browser's link to the download service: gives it the service's proxy once bound. */
class DownloadConnection extends DownloadServiceConnection {

    private final FileBrowser browser;

    DownloadConnection(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onServiceReady() {
        browser.downloadManager = new DownloadServiceProxy(getService());
    }
}
