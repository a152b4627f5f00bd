package com.baidu.shucheng.ui.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The listening speed bar: nine steps of 10 (0 is 0.5x, 40 is 1x, 80 is 2x); the listener snaps
 * a drag to its step.
 */
public class SpeedSeekBar extends SeekBar {

    public SpeedSeekBar(Context context) {
        this(context, null);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(80);
    }
}
