/*
 * Counts down to endTime, in epoch milliseconds, showing hours, minutes and seconds. start()
 * accepts only end times between now and 100 hours ahead, then runs tickRunnable, which redraws
 * and reposts itself every second until the remaining time goes negative; onCountdownFinished then
 * clears the state and notifies the callback. pause() stops the ticks, and restart() calls start()
 * again with the stored end time. setVisibility is overridden to pass GONE whatever it is given,
 * so the visibility calls in start() always leave the view hidden.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.concurrent.TimeUnit;

public class CountDownView extends LinearLayout {

    TextView hourView;
    TextView minuteView;
    TextView secondView;
    long endTime;
    boolean active;
    boolean paused;
    long secondsPerHour = TimeUnit.HOURS.toSeconds(1);
    long secondsPerMinute = TimeUnit.MINUTES.toSeconds(1);
    private OnCountdownListener callback;
    /**
     * Splits the remaining whole seconds into parts: 3725 s gives 3725/3600 = 1 hour, 125/60 = 2
     * minutes and 3725%60 = 5 seconds, each formatted with Utils.numberFormat.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                Logger.debug("xxxxxx", "pause return");
                return;
            }
            Logger.debug("xxxxxx", "countdown...");
            try {
                // An endTime of 0 means no countdown, so the runnable stops without reposting.
                if (endTime != 0) {
                    long remainSeconds = (endTime - System.currentTimeMillis()) / 1000;
                    // Division truncates toward zero, so up to 999 ms past the end still gives 0
                    // and shows 00; finish fires only once the end is at least a full second past.
                    if (remainSeconds >= 0) {
                        long hour = remainSeconds/secondsPerHour;
                        long minute = remainSeconds%secondsPerHour/secondsPerMinute;
                        long second = remainSeconds%secondsPerMinute;
                        hourView.setText(Utils.numberFormat.format(hour));
                        minuteView.setText(Utils.numberFormat.format(minute));
                        secondView.setText(Utils.numberFormat.format(second));
                        postDelayed(this, 1000);
                    } else {
                        onCountdownFinished();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
        initViews(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Clearing endTime and active means restart() will not resume, and a later out-of-range
     * start() will not fire the callback a second time.
     */
    private void onCountdownFinished() {
        endTime = 0;
        active = false;
        if (callback!=null) {
            callback.onCountdownFinished();
        }
    }

    public interface OnCountdownListener {
        void onCountdownFinished();
    }

    public void pause() {
        paused = true;
        // The pending tick is removed, and the flag also stops any tick that still runs.
        CountDownView.this.removeCallbacks(tickRunnable);
    }

    public void restart() {
        start(endTime);
    }

    public void start(long endTime) {
        paused = false;
        this.endTime = endTime;
        // An end time already past, or 100 hours or more away (for example 150 hours), falls
        // through to the hidden branch.
        if (endTime != 0) {
            long remainTime = endTime - System.currentTimeMillis();
            long oneHundredHourMillis = TimeUnit.HOURS.toMillis(100);
            Logger.debug("xxxxxx", "oneHundredHourMillis is "+oneHundredHourMillis);
            if (remainTime > 0 && remainTime < oneHundredHourMillis) {  // 倒计时时间在100小时以内则展示
                active = true;
                this.setVisibility(VISIBLE);
                tickRunnable.run();
                return;
            }
        }
        setVisibility(GONE);
        // The finish callback fires only if a countdown was running when the new end time was
        // rejected.
        if (active) {
            onCountdownFinished();
        }
    }

    /**
     * True when no countdown is set (endTime 0) or when futureTime is strictly before the end.
     */
    public boolean isBeforeEnd(long futureTime) {
        return endTime==0 || futureTime<endTime;
    }

    public void setCallback(OnCountdownListener callback) {
        this.callback = callback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(GONE); // 隐藏
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_countdown, this);
        hourView = (TextView) findViewById(R.id.hours);
        minuteView = (TextView) findViewById(R.id.minutes);
        secondView = (TextView) findViewById(R.id.seconds);
        setVisibility(GONE);
    }
}
