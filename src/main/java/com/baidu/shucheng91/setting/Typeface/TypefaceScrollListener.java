/*
 * Asks the font screen for more fonts when the last row of the font list is on screen and the
 * screen says more remain.
 */
package com.baidu.shucheng91.setting.Typeface;

import android.widget.AbsListView;

/** Reaching the end of the font list asks for more fonts. */
class TypefaceScrollListener implements AbsListView.OnScrollListener {

    private final TypefaceActivity activity;

    TypefaceScrollListener(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, first visible row 12 and 8 visible, 12 + 8 >= 20, so more is
        // asked. An empty list (total 0) never asks.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && activity.hasMore) {
            activity.requestMore();
        }
    }
}
