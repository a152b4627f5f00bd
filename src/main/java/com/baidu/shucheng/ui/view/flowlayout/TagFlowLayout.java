/*
 * Lays out one child view per TagAdapter item and rebuilds them all whenever the adapter reports a
 * change; each child forwards taps to the click listener along with its position.
 */
package com.baidu.shucheng.ui.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.shucheng91.common.view.FlowLayout;

/**
 * A FlowLayout of tags from a TagAdapter; a tap on a tag goes to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // The layout registers as the adapter's listener before the first build, so later
        // notifyDataChanged calls rebuild the tags.
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** The space between tags on a line. */
    public void setMarginHorizontal(int margin) {
        setHorizontalSpacing(margin);
        requestLayout();
    }

    /** The space between lines. */
    public void setMarginVertical(int margin) {
        setVerticalSpacing(margin);
        requestLayout();
    }

    @Override
    public void onChanged() {
        // Every rebuild discards all children and creates fresh views with a null convertView, so
        // no view is reused.
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addTag(i);
            }
        }
    }

    /**
     * The type parameter captures the adapter's wildcard type, so the result of getItem can be
     * passed to getView.
     */
    private <T> View viewOf(TagAdapter<T> tags, int position) {
        return tags.getView(this, position, null, tags.getItem(position));
    }

    private void addTag(final int position) {
        final View tag = viewOf(adapter, position);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after the tags were built
                // still gets the taps; its boolean result is ignored.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                }
            }
        });
        addView(tag);
    }
}
