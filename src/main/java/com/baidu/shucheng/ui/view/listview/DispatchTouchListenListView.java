/*
 * Passes each touch event to a listener before the list dispatches it. The listener type is shared
 * with HorizontalListView, and it can watch gestures without taking them.
 */
package com.baidu.shucheng.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.baidu.shucheng91.common.view.HorizontalListView;

/**
 * A ListView whose listener sees every touch event before the list handles it.
 */
public class DispatchTouchListenListView extends ListView {

    private HorizontalListView.OnDispatchTouchEventListener listener;

    public DispatchTouchListenListView(Context context) {
        super(context);
    }

    public DispatchTouchListenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEventListener(HorizontalListView.OnDispatchTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's answer is not used, and the list still handles the event as normal. With
        // no listener set, this behaves as a plain ListView.
        if (listener != null) {
            listener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
