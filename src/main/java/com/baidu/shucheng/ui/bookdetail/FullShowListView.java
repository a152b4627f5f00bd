/*
 * Makes one view per adapter row and keeps them all as children of a vertical LinearLayout, for a
 * list inside a scrolling page. setAdapter moves the data observer to the new adapter and rebuilds
 * the rows. Any change or invalidation of the adapter's data rebuilds every row again. Each row
 * gets its own click listener, which forwards the row, its position and the adapter's item id.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical list that shows every row of its adapter at once (for lists inside a scrolling
 * page): the rows are laid out as children, again whenever the adapter's data changes.
 */
public class FullShowListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Both notifications rebuild in full, because no row view is kept between rounds.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public FullShowListView(Context context) {
        this(context, null);
    }

    public FullShowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is taken off the old adapter so that adapter's changes stop rebuilding this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRows();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void fillRows() {
        // All rows are dropped and made anew with a null convertView, so each rebuild costs one
        // getView per row.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rows exist still
                    // gets the clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(row, position, adapter.getItemId(position));
                    }
                }
            });
            addView(row);
        }
    }
}
