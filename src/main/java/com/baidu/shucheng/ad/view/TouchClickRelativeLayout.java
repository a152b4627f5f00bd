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
    private OnTouchClickListener touchClickListener;
    private boolean useDefaultTouchEvent;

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
        return customOnClickListener != null || (touchClickListener != null && !useDefaultTouchEvent)
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            touchClickListener.onTouchClick(this, 0, 0, (int) event.getX(), (int) event.getY());
            return true;
        }
        if (customOnClickListener == null) {
            return touchClickListener == null || useDefaultTouchEvent ? super.onTouchEvent(event) : true;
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

    /** A tap (its x and y on the card) goes to the listener; performClick still reaches the SDK's click listener. */
    public void setCustomOnClickListener(OnTouchClickListener listener) {
        touchClickListener = listener;
    }

    /** The card's own children handle touches as usual (feed ads) besides the tap listener. */
    public void setUseDefaultTouchEvent(boolean useDefault) {
        useDefaultTouchEvent = useDefault;
    }
}
