package com.baidu.shucheng.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * An ad card that takes every tap on itself: with a custom listener set, a tap goes to that
 * listener, and performClick() still reaches the ordinary click listener (the one an ad SDK
 * registers), so the page decides when the SDK sees the click.
 */
public class TouchClickRelativeLayout extends RelativeLayout {
    private OnClickListener customOnClickListener;

    public TouchClickRelativeLayout(Context context) {
        super(context);
    }

    public TouchClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomOnClickListener(OnClickListener listener) {
        customOnClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return customOnClickListener != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customOnClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            customOnClickListener.onClick(this);
        }
        return true;
    }

    /** Told where an ad card was tapped (position and type of the ad, the tap's x and y). */
    public interface OnTouchClickListener {
        void onTouchClick(android.view.View clickView, int position, int type, int x, int y);
    }
}
