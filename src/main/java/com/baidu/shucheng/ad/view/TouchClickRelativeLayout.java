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
    private boolean notDispatchTouchEvent;
    private boolean forBottomAd;
    private int receiveEvent;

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
        return notDispatchTouchEvent || customOnClickListener != null || (touchClickListener != null && !useDefaultTouchEvent)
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

    /** The card keeps every touch from its children. */
    public void setNotDispatchTouchEvent(boolean notDispatch) {
        notDispatchTouchEvent = notDispatch;
    }

    /** The card is the reader's bottom ad (not one in the page). */
    public void setForBottomAd(boolean bottom) {
        forBottomAd = bottom;
    }

    public boolean isForBottomAd() {
        return forBottomAd;
    }

    /** Which events the card takes (the reader's 1: taps). */
    public void setReceiveEvent(int event) {
        receiveEvent = event;
    }

    /** The card's own children handle touches as usual (feed ads) besides the tap listener. */
    public void setUseDefaultTouchEvent(boolean useDefault) {
        useDefaultTouchEvent = useDefault;
    }
}
