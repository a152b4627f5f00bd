/*
 * A pager that, on each touch down, asks a handler chosen by capture direction to find a nested
 * pager inside the current page. It registers that pager with the base class and clears it when
 * the gesture ends with up or cancel. Until setStyleViewPagerCompat is called the handler is null
 * and touches pass through untouched. Every event is still forwarded to the superclass.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.common.view.ViewPager;

/**
 * 样式ViewPager 嵌套滑动特殊处理
 */
public class StyleViewPager extends ViewPager {
    /**
     * Null until setStyleViewPagerCompat runs; each call replaces it with a new handler.
     */
    private StyleTouchHandler touchHandler;

    public StyleViewPager(Context context) {
        super(context);
    }

    public StyleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyleViewPagerCompat(int captureDirection) {
        touchHandler = StyleTouchHandlers.create(captureDirection);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index, so multi-touch action codes compare as their base
        // actions.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (touchHandler != null) {
                    View curv = getCurrentItemView();
                    // A missing page or one that is not a ViewGroup skips the search.
                    if (curv != null && curv instanceof ViewGroup) {
                        ViewGroup cur = (ViewGroup) curv;
                        setNestViewPager(touchHandler.findNestViewPager(cur, ev));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchHandler != null) {
                    // Cleared at the end of each gesture, so the next down starts without a stale
                    // nested pager.
                    setNestViewPager(null);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
