package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items; the subclass makes each row's view.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> list;

    public CommonListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
