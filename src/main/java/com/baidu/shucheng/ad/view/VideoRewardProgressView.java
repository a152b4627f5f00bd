package com.baidu.shucheng.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

/**
 * A round icon with a countdown ring around it. The ring fills from "progress" to "period"
 * (milliseconds) once startCountdown is called, then tells the callback. While the countdown runs
 * the icon shows the first bitmap, otherwise the second one, and (with shake animation on) it
 * shakes to invite a tap when the ring is full. A blocking view has no countdown (nothing to wait
 * for) and shows no ring.
 */
public class VideoRewardProgressView extends View {

    /** Told when the ring is full. */
    public interface ProgressListener {
        void onFinish(boolean isSecond);
    }

    private static final long TICK_MS = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int period;
    private int progress;
    private long startTime;
    private boolean running;
    private boolean blocking;
    private boolean shakeAnimation;
    private Interpolator interpolator;
    private Bitmap waitingBitmap;
    private Bitmap readyBitmap;
    private int backgroundRingColor;
    private int ringColor = 0xFFFFDFC8;
    private ProgressListener callback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            progress = (int) Math.min(period, SystemClock.uptimeMillis() - startTime);
            invalidate();
            if (progress >= period) {
                running = false;
                onFinished();
            } else {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public VideoRewardProgressView(Context context) {
        this(context, null);
    }

    public VideoRewardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getPeriod() {
        return period;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, period));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** True while the ring is counting. */
    public boolean isCounting() {
        return running;
    }

    /** A blocking view counts nothing down and draws no ring. */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
        if (blocking) {
            stopCountdown();
        }
        invalidate();
    }

    public void setShakeAnimation(boolean shakeAnimation) {
        this.shakeAnimation = shakeAnimation;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** The icon while counting down, and once the box may be opened. */
    public void setBitmap(Bitmap waiting, Bitmap ready) {
        this.waitingBitmap = waiting;
        this.readyBitmap = ready;
        invalidate();
    }

    public void setRingWidth(int width) {
        ringPaint.setStrokeWidth(width);
        invalidate();
    }

    /** Colours of the ring's track and of its filled part. */
    public void setRingColor(int trackColor, int color) {
        this.backgroundRingColor = trackColor;
        this.ringColor = color;
        invalidate();
    }

    public void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    /** Counts from the current progress up to the period. */
    public void startCountdown() {
        removeCallbacks(tick);
        if (blocking || period <= 0) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis() - progress;
        post(tick);
    }

    private void stopCountdown() {
        running = false;
        removeCallbacks(tick);
    }

    private void onFinished() {
        if (shakeAnimation) {
            RotateAnimation shake = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            shake.setDuration(1000);
            shake.setRepeatCount(Animation.INFINITE);
            if (interpolator != null) {
                shake.setInterpolator(interpolator);
            }
            startAnimation(shake);
        }
        if (callback != null) {
            callback.onFinish(false);
        }
    }

    /** Stops counting and lets go of the icons. */
    public void release() {
        stopCountdown();
        waitingBitmap = null;
        readyBitmap = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap icon = running ? waitingBitmap : readyBitmap;
        float stroke = ringPaint.getStrokeWidth();
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        if (icon != null) {
            canvas.drawBitmap(icon, null, new Rect((int) ring.left, (int) ring.top, (int) ring.right, (int) ring.bottom),
                    bitmapPaint);
        }
        if (blocking || period <= 0) {
            return;
        }
        ringPaint.setColor(backgroundRingColor);
        canvas.drawArc(ring, -90, 360, false, ringPaint);
        ringPaint.setColor(ringColor);
        canvas.drawArc(ring, -90, 360f * progress / period, false, ringPaint);
    }
}
