package com.baidu.shucheng.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only after the given number of taps in a row, each within the interval of the
 * one before; a slower tap starts the count again.
 */
public class ThrottledClickListener implements View.OnClickListener {

    private final int taps;
    private final View.OnClickListener listener;
    private long interval = 500;
    private int count;
    private long lastTap;

    public ThrottledClickListener(int taps, View.OnClickListener listener) {
        this.taps = Math.max(taps, 1);
        this.listener = listener;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setClickInterval(long interval) {
        setInterval(interval);
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        count = count > 0 && now - lastTap <= interval ? count + 1 : 1;
        lastTap = now;
        if (count >= taps) {
            count = 0;
            if (listener != null) {
                listener.onClick(view);
            }
        }
    }
}
