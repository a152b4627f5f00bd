package com.baidu.shucheng.ui.download.history;

import android.content.Context;

import com.baidu.shucheng.ui.download.db.DownloadInfo;

import java.util.List;

/** The older download history's name for HistoryAdapter (setData = setItems, getRecord = getItemAt). */
class DownloadHistoryAdapter extends HistoryAdapter {

    DownloadHistoryAdapter(Context context) {
        super(context);
    }

    void setData(List<DownloadInfo> records) {
        setItems(records);
    }

    DownloadInfo getRecord(int position) {
        return getItemAt(position);
    }
}
