package com.baidu.shucheng91.download;

/**
 * The download panel's connection: once bound, it hands the panel's download to the service and
 * the panel follows it.
 */
class DownloadPanelServiceConnection extends DownloadServiceConnection {

    private final NewDownloadPanel panel;

    DownloadPanelServiceConnection(NewDownloadPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onServiceReady() {
        panel.downloadServiceHelper = new DownloadServiceProxy(getService());
        panel.downloadServiceHelper.startDownload(panel.downloadData, panel.downloadCallback);
    }
}
