package com.baidu.shucheng91.view.adapter;

import android.view.View;

/**
 * A fixed row of a list (a header or footer): its view, its data and whether it can be selected.
 */
public class ListEntry {

    public final View view;
    public final Object data;
    public final boolean isSelectable;

    public ListEntry(View view, Object data, boolean isSelectable) {
        this.view = view;
        this.data = data;
        this.isSelectable = isSelectable;
    }
}
