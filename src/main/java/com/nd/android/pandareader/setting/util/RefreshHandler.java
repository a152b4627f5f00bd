/*
 * Runs on the main thread and asks the scheme list's adapter to redraw its rows; the message's
 * contents are not read.
 */
package com.nd.android.pandareader.setting.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.R;

/** Redraws the rows of the scheme list. */
class RefreshHandler extends Handler {

    private final SchemeManager manager;

    RefreshHandler(SchemeManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        ListAdapter adapter = ((ListView) manager.findViewById(R.id.scheme)).getAdapter();
        // Only a BaseAdapter can be told of a change; any other adapter, or none, is left alone.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
