package com.baidu.shucheng.ui.bookshelf;

import android.content.Context;
import android.util.AttributeSet;

/** The shelf's pull-to-refresh, which the shelf turns off while it is in edit mode. */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Allows (true) or stops (false) pulling to refresh. */
    public void setReFresh(boolean enabled) {
        setEnabled(enabled);
    }
}
