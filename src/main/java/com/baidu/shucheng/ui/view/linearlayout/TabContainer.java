/*
 * Turns each added child into a tab. A click selects that child, then tells the listener its
 * index. The selection is kept only in the views' selected state, so code picks a tab with
 * selectTab, which does not call the listener.
 */
package com.baidu.shucheng.ui.view.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tab views: a tap on a child selects it, and the selected child alone is marked
 * selected.
 */
public class TabContainer extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private OnTabSelectedListener listener;

    public TabContainer(Context context) {
        super(context);
    }

    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // This replaces any click listener the child already had. The index is looked up at click
        // time, so it stays right after children move.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                selectTab(index);
                if (listener != null) {
                    listener.onTabSelected(index);
                }
            }
        });
    }

    /**
     * An index with no child, such as -1, leaves every tab unselected.
     */
    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
