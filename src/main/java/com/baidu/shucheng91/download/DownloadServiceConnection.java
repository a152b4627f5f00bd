/*
 * ServiceConnection that turns the bound binder into a DownloadService proxy, stores it and then
 * calls the overridable onServiceReady hook; getService returns null until connected.
 */
package com.baidu.shucheng91.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * 下载服务连接器
 */
public class DownloadServiceConnection implements ServiceConnection {

    private DownloadService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.d();
        service = DownloadService.Stub.asInterface(binder);
        onServiceReady();
    }

    /**
     * 服务就绪
     */
    public void onServiceReady() {

    }

    /**
     * Only logs; the stored proxy is not cleared.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.d();
    }

    /**
     * 获取下载服务
     *
     * @return DownloadService
     */
    public final DownloadService getService() {
        return service;
    }
}
