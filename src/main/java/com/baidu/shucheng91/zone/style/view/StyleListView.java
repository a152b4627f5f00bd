/*
 * A ListView whose own touch handling can be switched off. While the intercept flag is set, it
 * neither intercepts nor consumes touch events, so they are left to its children and parents. It
 * also keeps a motion view that callers set and read.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class StyleListView extends ListView {

    private View motionView;
    private Rect hitRect;
    private boolean intercept = false;

    public StyleListView(Context context) {
        this(context, null);
    }

    public StyleListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public StyleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHitRect();
    }

    private void initHitRect() {
        hitRect = new Rect();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture with the child views; false in onTouchEvent
        // likewise gives unconsumed events back up the hierarchy.
        if (intercept) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (intercept) return false;
        return super.onTouchEvent(ev);
    }

    public View getMotionView() {
        return motionView;
    }

    public void setMotionView(View motionView) {
        this.motionView = motionView;
    }

    /**
     * true disables the list's own scrolling and touch handling; false restores normal ListView
     * behaviour.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
