package com.baidu.shucheng91.bookread.text.textpanel.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame an in-page ad is drawn in: it can keep touches from its children (the page handles
 * them) and draws its children scaled by a ratio (an SDK view built at its own size).
 */
public class ScaleFrameLayout extends FrameLayout {
    private boolean interceptEvent;
    private float scaleRatio = 1f;

    public ScaleFrameLayout(Context context) {
        super(context);
    }

    public void setInteraptEvent(boolean intercept) {
        interceptEvent = intercept;
    }

    public void setScaleRatio(float ratio) {
        scaleRatio = ratio > 0 ? ratio : 1f;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (scaleRatio == 1f) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.scale(scaleRatio, scaleRatio);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
