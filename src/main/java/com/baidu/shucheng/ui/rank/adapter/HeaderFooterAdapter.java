/*
 * Base adapter that lays out fixed header views, then data items, then fixed footer views in one
 * RecyclerView. Each added header or footer is stored under its own view type key. getItemViewType
 * hands those keys back, and onCreateViewHolder uses them to wrap the stored view in a
 * FixedViewHolder. Data rows all use type 0 and go to the subclass through createItemViewHolder
 * and bindItem, with the header offset already removed from the position.
 */
package com.baidu.shucheng.ui.rank.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list. setData copies into it rather than keeping the caller's list.
     */
    public ArrayList<T> data;
    protected Context context;
    /**
     * Keyed by view type. Each key maps to the single view shown for that header or footer.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        data = new ArrayList<T>();
    }

    public void setData(ArrayList<T> data) {
        if (this.data == null) {
            this.data = new ArrayList<T>();
        } else {
            this.data.clear();
        }
        if (data == null) {
            this.data.clear();
        } else {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }


    public void appendData(ArrayList<T> list) {
        if (data == null) {
            data = new ArrayList<T>();
        }
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    // Header view types start at 100000, footer view types at 200000.
    public void addHeaderView(View headerView) {
        // The key is the current count plus the offset, so the first header gets 100000 and the
        // second gets 100001. These consecutive, sorted keys let getItemViewType use
        // keyAt(position) directly.
        headerViews.put(headerViews.size()+100000, headerView);
    }

    public void addFooterView(View footerView) {
        footerViews.put(footerViews.size()+200000, footerView);
    }

    @Override
    public int getItemCount() {
        // Position order is all headers, then all data items, then all footers.
        return getHeaderCount() + getFooterCount() + getDataCount();
    }

    /**
     * Example with 2 headers, 3 items and 1 footer: positions 0 and 1 return 100000 and 100001,
     * and positions 2 to 4 return 0. Position 5 returns footer keyAt(5 - 2 - 3 = 0), which is
     * 200000.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getDataCount());
        }
        // Every data row uses type 0, so createItemViewHolder receives 0 for them.
        return 0;
    }

    public boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getDataCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * Removes the headers and footers as well as the data.
     */
    public void clear() {
        data.clear();
        headerViews.clear();
        footerViews.clear();
        notifyDataSetChanged();
    }

    /**
     * Creates an empty list if none exists, so callers never get null.
     */
    public ArrayList<T> getData() {
        if(data == null){
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }

        // Header rows and footer rows bind nothing, because their views are fixed. Data rows get
        // an index into data.
        bindItem(holder, position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header or footer view type wraps the stored view itself. Any other type is left to the
        // subclass.
        if (headerViews.get(viewType) != null) {
            return new FixedViewHolder(headerViews.get(viewType));
        }
        if (footerViews.get(viewType) != null) {
            return new FixedViewHolder(footerViews.get(viewType));
        }
        return createItemViewHolder(parent, viewType);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getDataCount() {
        return ScreenUtils.count(data);
    }


    /**
     * Only the upper bound is checked. An index at or past the end returns null.
     */
    public T getItem(int position) {
        if (this.data != null && this.data.size() > position) {
            return this.data.get(position);
        }
        return null;
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

}
