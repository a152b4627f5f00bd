package com.baidu.shucheng91.common.view;

import android.view.MotionEvent;

/**
 * Asked before a layout passes a touch event on to its children; true keeps the gesture.
 */
public interface InterceptTouchListener {

    boolean onInterceptTouch(MotionEvent event);

    default boolean onInterceptTouchEvent(MotionEvent event) {
        return onInterceptTouch(event);
    }
}
