/*
 * An EditText that reports each touch event to an optional listener before handling it as usual.
 */
package com.baidu.shucheng.ui.view.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.shucheng91.common.view.HorizontalListView;

/**
 * An EditText whose listener sees every touch event before the field handles it.
 */
public class TouchEditText extends EditText {

    private HorizontalListView.OnDispatchTouchEventListener listener;

    public TouchEditText(Context context) {
        super(context);
    }

    public TouchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEventListener(HorizontalListView.OnDispatchTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes: its result is not used, so it cannot consume the event, and
        // the field's own handling still decides the return value.
        if (listener != null) {
            listener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
