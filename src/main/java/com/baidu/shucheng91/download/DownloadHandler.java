package com.baidu.shucheng91.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The download dialog's timer: shortly after the dialog shows, its download button is enabled
 * when there is something to download.
 */
class DownloadHandler extends Handler {

    private static final int DOWNLOAD_GET_ENGINE_TYPE = 1000;

    private final WeakReference<DownloadDialogActivity> ref;

    DownloadHandler(DownloadDialogActivity activity) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadDialogActivity activity = ref.get();
        if (msg.what == DOWNLOAD_GET_ENGINE_TYPE && activity != null && !activity.isFinishing()
                && activity.leftButton != null) {
            activity.leftButton.setEnabled(activity.downloadData != null);
        }
    }
}
