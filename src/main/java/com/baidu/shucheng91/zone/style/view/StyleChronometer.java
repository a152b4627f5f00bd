/*
 * Shows a countdown to a target time as zero-padded hours, minutes and seconds, refreshed once a
 * second. The tick runs only while start() is in effect and the window is visible. updateRunning
 * compares those two flags with the running field, then either posts or removes the message-2 tick
 * on the handler. setBase fixes the target as base plus offset. Once the remaining time is a whole
 * second or more negative, updateText stops the tick and hides the view.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import java.util.Locale;

/**
 * 倒计时控件，显示距离结束时间剩余的时、分、秒，时间到后停止并隐藏
 */
public class StyleChronometer extends LinearLayout {

    private TextView captionView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    /**
     * Target end time in milliseconds (base + offset from setBase); updateText counts down to it.
     */
    private long baseTime;

    /**
     * Set by start() and cleared by stop(); only one of the two conditions for ticking.
     */
    private boolean started;
    /**
     * Follows the window callbacks; starts false, so nothing ticks until the window first reports
     * VISIBLE.
     */
    private boolean windowVisible;
    /**
     * True while the tick loop is active; TimerHandler reads it to drop a tick that arrives after
     * stopping.
     */
    boolean running;

    private Handler handler = new TimerHandler(this);

    public StyleChronometer(Context context) {
        this(context, null);
    }

    public StyleChronometer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.style_chronometer, this);

        captionView = (TextView) findViewById(R.id.caption);
        hourView = (TextView) findViewById(R.id.hour);
        minuteView = (TextView) findViewById(R.id.minute);
        secondView = (TextView) findViewById(R.id.second);
    }

    public void setCaption(String caption) {
        captionView.setText(caption);
    }

    /**
     * The first text is computed against base, not the clock, so it shows the offset itself:
     * setBase(t, 90000) shows 00:01:30.
     */
    public void setBase(long base, long offset) {
        baseTime = base + offset;
        updateText(base);
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == VISIBLE;
        updateRunning();
    }

    synchronized final void updateText(long now) {
        // Java division truncates toward zero, so -999 ms gives 0 and is not yet treated as time
        // past; the view hides only from -1000 ms on.
        long seconds = (baseTime - now) / 1000L;
        boolean isTimeBack = seconds < 0;

        long h = 0L;
        long m = 0L;
        // Example: 3725 s gives h = 1 with 125 s left, then m = 2 with 5 s left, shown as
        // 01:02:05. Hours have no upper cap, so 100 hours or more print three digits; negative
        // values skip both branches and stay 0.
        if (seconds >= 3600L) {
            h = seconds / 3600L;
            seconds -= h * 3600L;
        }

        if (seconds >= 60L) {
            m = seconds / 60L;
            seconds = seconds - 60L * m;
        }

        hourView.setText(String.format(Locale.getDefault(), "%1$02d", h));
        minuteView.setText(String.format(Locale.getDefault(), "%1$02d", m));
        // Only seconds can be negative here, so it alone is clamped to show 00.
        secondView.setText(String.format(Locale.getDefault(), "%1$02d", seconds < 0L ? 0L : seconds));

        if (isTimeBack) {
            // stop() clears started so updateRunning removes the pending tick before the view is
            // hidden.
            stop();
            setVisibility(GONE);
        }
    }

    private void updateRunning() {
        boolean isRunning = windowVisible && started;
        // Acts only on a change, so repeated start() calls do not queue extra tick messages.
        if (isRunning != running) {
            if (isRunning) {
                // Refresh at once; the delayed message then drives the later ticks.
                updateText(System.currentTimeMillis());
                handler.sendMessageDelayed(Message.obtain(handler, 2), 1000L);
            } else {
                handler.removeMessages(2);
            }
            running = isRunning;
        }
    }

    /** Ticks once a second (message 2) while the chronometer runs. */
    static class TimerHandler extends Handler {
        private final StyleChronometer chronometer;

        TimerHandler(StyleChronometer chronometer) {
            this.chronometer = chronometer;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself one second later while running stays true;
            // removeMessages(2) in updateRunning ends the chain.
            if (msg.what == 2 && chronometer.running) {
                chronometer.updateText(System.currentTimeMillis());
                sendMessageDelayed(Message.obtain(this, 2), 1000L);
            }
        }
    }
}
