package com.baidu.shucheng.ui.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinner an audio row shows while its chapter is loading. */
public class CusPlayLoadingView extends ProgressBar {

    public CusPlayLoadingView(Context context) {
        super(context);
    }

    public CusPlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
