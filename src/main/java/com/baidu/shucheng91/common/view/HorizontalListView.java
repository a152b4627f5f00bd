/*
 * Shows an adapter's items in one horizontally scrolling row held in a single inner LinearLayout.
 * setAdapter registers a data observer, and each data change, adapter swap or divider change
 * rebuilds the row through populate, which offers the child already at each position back to the
 * adapter as its convertView. Touch events reach the optional listener before normal handling, and
 * scrollToOffset defers its scroll to a posted runnable.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out in one scrolling row, dividerWidth apart, and rebuilds
 * the row when the adapter's data change. A tap on an item goes to the OnItemClickListener (its
 * parent argument is null: the row is no AdapterView).
 */
public class HorizontalListView extends HorizontalScrollView {

    /** Sees every touch event before the list handles it. */
    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private int dividerWidth;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnDispatchTouchEventListener onDispatchTouchEventListener;
    /**
     * Both a change and an invalidation rebuild the whole row, so an invalidated adapter is still
     * asked for its views.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is as wide as its items, so it can be wider than this view and scroll, and it
        // fills the height.
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The old adapter is unregistered first, so its later changes no longer rebuild this row; a
     * null adapter leaves the row empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.onDispatchTouchEventListener = listener;
    }

    /** Scrolls the row to this many pixels from its start. */
    public void scrollToOffset(final int offset) {
        // scrollTo clamps to the row's width, so a call before the row is laid out would land at
        // 0; posting waits for pending layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(offset, 0);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onDispatchTouchEventListener != null) {
            onDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void populate() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at this index is offered for reuse, so an unchanged adapter
            // rebuilds without new views.
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View item = adapter.getView(i, old, row);
            if (item != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                // addView refuses a view that still has a parent, so a view handed back from
                // elsewhere is detached first.
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                row.addView(item, i);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            // For example, dividerWidth 8 with three items gives left margins 0, 8 and 8.
            params.leftMargin = i == 0 ? 0 : dividerWidth;
            item.setLayoutParams(params);
            final int position = i;
            // Listeners are set again on each rebuild, so each click reports the item's current
            // position.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
        }
        // Children beyond the new count are cut from the end: five children and a count of 3
        // removes index 4, then index 3.
        while (row.getChildCount() > count) {
            row.removeViewAt(row.getChildCount() - 1);
        }
    }
}
