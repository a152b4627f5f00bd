/*
 * ListView that only claims drags which are clearly vertical. Every constructor reads the scaled
 * paging touch slop from the view configuration before any touch arrives. onInterceptTouchEvent
 * records the down point and compares each later move against it. Moves that are too short or
 * mostly sideways return false before ListView's own interception logic is reached.
 */
package com.baidu.wx.pagerlib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    public ListViewCompat(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListViewCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTouchSlop(context);
    }

    /**
     * Distance in pixels that vertical travel must exceed, from ViewConfigurationCompat's paging
     * slop.
     */
    private int touchSlop;
    /**
     * downX and downY hold the ACTION_DOWN position, the baseline for every move delta that
     * follows.
     */
    private float downX;
    private float downY;

    private void initTouchSlop(final Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking strips the pointer-index bits, so the actions compare by type alone.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            downX = ev.getX();
            downY = ev.getY();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            final float diffX = Math.abs(ev.getX() - downX);
            final float diffY = Math.abs(ev.getY() - downY);
            // only intercept clearly vertical drags beyond the touch slop
            if (diffY <= touchSlop || diffY <= diffX) {
                return false;
            }
        }
        }
        // Down events, clearly vertical moves and every other action get ListView's normal
        // interception decision.
        return super.onInterceptTouchEvent(ev);
    }
}
