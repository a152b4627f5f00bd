/*
 * Reports each scroll position change to one listener, after the ScrollView has applied it. The
 * three setters write the same field, so the setter called last wins, and setting null stops the
 * reports.
 */
package com.baidu.shucheng.ui.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each time it scrolls. (Callers of ScrollListener use
 * OnScrollChangedListener; the three setters are one.)
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setScrollChangedListener(OnScrollChangedListener listener) {
        setScrollViewListener(listener);
    }

    public void setScrollListener(OnScrollChangedListener listener) {
        setScrollViewListener(listener);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The parent's handling runs first, so the listener sees the new position already in
        // place. x and y are the new scroll offsets in pixels; oldX and oldY are the previous
        // ones.
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
