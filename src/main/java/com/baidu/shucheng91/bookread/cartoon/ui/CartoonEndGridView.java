package com.baidu.shucheng91.bookread.cartoon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The end page's grid of recommended comics: as tall as its rows (it sits in a scrolling page). */
public class CartoonEndGridView extends GridView {

    public CartoonEndGridView(Context context) {
        super(context);
    }

    public CartoonEndGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
