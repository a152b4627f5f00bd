package com.baidu.shucheng.ui.view.flowlayout;

import android.view.View;

import com.baidu.shucheng91.common.view.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tags of a TagFlowLayout: a list of items and the view of each. After a change of the data,
 * notifyDataChanged lays the tags out again.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> data;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> data) {
        setItemsQuietly(data);
    }

    public TagAdapter(T[] data) {
        setItemsQuietly(data == null ? null : Arrays.asList(data));
    }

    private void setItemsQuietly(List<T> items) {
        data = items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /** New items (null: none), shown at once. */
    public void setData(List<T> items) {
        setItemsQuietly(items);
        notifyDataChanged();
    }

    public void setDataArray(T[] items) {
        setData(items == null ? null : Arrays.asList(items));
    }

    public void setItems(T[] items) {
        setDataArray(items);
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, View convertView, T item);
}
