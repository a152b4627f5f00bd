/*
 * Base list adapter over a held List whose count and item lookups treat a null list as empty,
 * leaving row views to subclasses.
 */
package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 一个简单的通用 Adapter 基类，封装了列表数据的通用读取方法
 *
 * @param <T> 列表数据的类型
 *
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<T> items;

    public ListDataAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is kept by reference, not copied, and getItems returns that same list.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        int len = items == null ? 0 : items.size();
        // Positions outside the list return null instead of throwing.
        return position < 0 || position >= len ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when rows are inserted or removed before it.
        return position;
    }
}
