package com.baidu.shucheng.ui.download;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

import com.baidu.shucheng.ui.download.db.DownloadInfo;

import java.util.List;

/**
 * The older download history's access to the downloads (DownloadManager keeps them): register
 * hands the owner the finished downloads now and after every change.
 */
public class DownloadTaskManager {

    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    private DownloadTaskManager() {
    }

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public void register(LifecycleOwner owner, Observer<List<DownloadInfo>> observer) {
        DownloadManager.getHistory().observe(owner, observer);
        DownloadManager.loadHistory();
    }
}
