/*
 * HTTP callback for downloads that records the download for its key only on a 2xx status, then
 * passes every status to the subclass's onStatus.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import lib.core.net.http.HttpRequest;

/**
 * 下载回调
 */
public abstract class DownloadCallback implements HttpRequest.Callback {

    private Context context;
    private String key;

    public DownloadCallback(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Final so subclasses cannot bypass recording; status 304 skips recording but still reaches
     * onStatus.
     */
    @Override
    public final void onFinish(int requestCode, int httpStatus) {
        //请求成功后再记录下载
        if (httpStatus >= 200 && httpStatus < 300) {
            DownloadRecorder.record(context, key, requestCode);
        }
        onStatus(requestCode, httpStatus);
    }

    public abstract void onStatus(int requestCode, int httpStatus);
}
