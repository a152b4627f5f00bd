package com.baidu.shucheng91.common.view;

/** Told of a tap (press and release in place) on a pager's page, by the page's real position. */
public interface SingleTouchListener {
    void onSingleTouch(int position);
}
