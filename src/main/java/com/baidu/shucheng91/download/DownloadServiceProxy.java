package com.baidu.shucheng91.download;

import android.os.RemoteException;

import com.nd.android.pandareaderlib.util.Logger;

import lib.core.net.http.HttpRequest;

/**
 * A screen's handle on the bound download service: starts and cancels downloads, and lets the
 * screen follow one.
 */
public class DownloadServiceProxy {

    private final DownloadService service;

    public DownloadServiceProxy(DownloadService service) {
        this.service = service;
    }

    /** Queues the download; the listener (may be null) hears its progress and end. */
    public boolean startDownload(DownloadData data, HttpRequest.Callback listener) {
        if (service == null || data == null) {
            return false;
        }
        if (listener != null) {
            DownloadManagerService.listen(data, listener);
        }
        try {
            return service.startDownload(data);
        } catch (RemoteException e) {
            Logger.e(e);
            return false;
        }
    }

    public void cancelDownload(String id) {
        if (service == null) {
            return;
        }
        try {
            service.cancelDownload(id);
        } catch (RemoteException e) {
            Logger.e(e);
        }
    }
}
