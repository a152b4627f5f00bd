/*
 * Reopens the book last read. Each launch asks the cache loader for the latest history entry; if
 * there is one, it logs an event and hands the entry to the reader, and otherwise it shows a
 * toast.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;

import cn.computron.stat.Analytics;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.nd.android.pandareader.R;

public class LastReadLauncher {
    private Activity activity;
    private CacheLoader cacheLoader = new CacheLoader();
    private HistoryData history;

    public LastReadLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Re-read on every launch, so the field holds the latest result.
     */
    private void loadHistory() {
        this.history = this.cacheLoader.getLastReadHistory();
    }

    public void launch() {
        loadHistory();
        if (this.history != null) {
            Analytics.onEvent(this.activity, "store_last");
            ReaderLauncher.open(this.activity, this.history);
            return;
        }
        ToastUtil.show(R.string.no_last_read);
    }
}
