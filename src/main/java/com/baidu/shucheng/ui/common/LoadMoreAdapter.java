/*
 * Adds one extra row after the data rows while hasMore is true, giving it view type 1 and a view
 * from createLoadMoreView; every other row comes from getItemView with type 0.
 */
package com.baidu.shucheng.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.nd.android.pandareader.R;

import java.util.List;

/**
 * 一个含上拉加载更多功能的 Adapter 基类
 *
 * @param <T> 列表数据的类型
 *
 */
public abstract class LoadMoreAdapter<T> extends ListDataAdapter<T> {

    public LoadMoreAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    @Override
    public int getCount() {
        return super.getCount() + (hasMore() ? 1 : 0);
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items and hasMore true, getCount is 6 and position 5 gets type 1. When
        // isLoadMoreEnabled is false the compared position is 0, so the first row is the one given
        // type 1.
        int loadMorePosition = isLoadMoreEnabled() ? getCount() - 1 : 0;
        return hasMore() && loadMorePosition == position ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) != 1) {
            return getItemView(position, convertView, parent);
        }

        if (convertView == null) {
            convertView = createLoadMoreView(parent);
        }
        // The tag marks the returned view, new or recycled, as the load-more row.
        convertView.setTag(R.id.tag, "load_more");
        return convertView;
    }

    public abstract boolean hasMore();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract View createLoadMoreView(ViewGroup parent);
}
