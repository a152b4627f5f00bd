package com.baidu.shucheng91.browser.iconifiedText;

import android.os.Handler;
import android.os.Looper;

/**
 * Reads a row's size and shelf state off the main thread, then binds them on the main thread if
 * the row still shows the same entry (its size view's tag holds the entry's path).
 */
class LoadInfoTask implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final FileEntryAdapter adapter;
    private final FileEntryAdapter.ViewHolder holder;
    private final FileEntry item;

    LoadInfoTask(FileEntryAdapter adapter, FileEntryAdapter.ViewHolder holder, FileEntry item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        item.loadInfo();
        adapter.markDownloaded(item);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (item.getPath() != null && item.getPath().equals(holder.sizeView.getTag())) {
                    adapter.bindViewHolder(item, holder);
                }
            }
        });
    }
}
