/*
 * Draws a small "now playing" indicator of four vertical bars that rise and fall. Measuring sizes
 * the view to four bars and three gaps and rebuilds the bars at their starting heights. A
 * RefreshHandler loop then moves each bar by barStep every refreshInterval ms and invalidates, and
 * onDraw paints the bar rectangles. play, pause, stop, setVisibility and window attach/detach each
 * start or cancel that single looping message (what 0), and detaching remembers whether the loop
 * was running. When drawWave is set, the handler feeds random bytes to setWaveData and onDraw
 * draws one bar per byte instead.
 */
package com.baidu.shucheng.ui.listen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放效果
 */
public class CusPlayingFlagViewNew extends View {

    private Rect clipRect = new Rect();
    private Paint paint = new Paint();

    /**
     * Delay between ticks in ms and pixels moved per tick; for example a bar 48 px tall goes from
     * empty to full in 16 ticks, about 800 ms.
     */
    private int refreshInterval = 50;
    private int barStep = 3;

    private RefreshHandler refreshHandler;
    /**
     * Set on detach when a tick was pending; pause, stop and hiding the view clear it, so a
     * stopped view is not restarted by reattaching.
     */
    private boolean resumeOnAttach;

    private int barWidth;
    private int barGap;
    private int viewHeight;

    private boolean waveMode = false;
    private byte[] waveData;
    private boolean drawWave = false;

    private int playColor = 0xFF00BF99;

    class FlagBar {

        RectF rect;
        boolean rising;
    }

    private List<FlagBar> bars = new ArrayList<FlagBar>();
    /**
     * Starting height of each bar as a fraction of the view height; its length sets the bar count,
     * and measureSize assumes four.
     */
    private float[] barRatios = new float[] { 0.2f, 1f, 0.6f, 0.4f };

    public CusPlayingFlagViewNew(Context context) {
        this(context, (AttributeSet) null);
    }

    public CusPlayingFlagViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusPlayingFlagViewNew(Context context, AttributeSet attrs, int zero) {
        super(context, attrs, zero);
        // Attributes are read by index 0 to 2 of the styleable, with the color default and 1 dp
        // width and 4 dp gap as fallbacks.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusPlayingFlagView);
        playColor = a.getColor(0, 0xFF00BF99);
        barWidth = (int) a.getDimension(1, dpToPx(context, 1));
        barGap = (int) a.getDimension(2, dpToPx(context, 4));
        a.recycle();
        initPaint(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        createBars();
    }


    private int measureSize(int spec) {
        // Natural size is four bars plus three gaps; with a 3 px bar and 12 px gap that is 48.
        // AT_MOST 40 gives 40, and an unspecified spec gives 48.
        int bar = barWidth * 4 + barGap * 3;
        final int mode = View.MeasureSpec.getMode(spec);
        int size = View.MeasureSpec.getSize(spec);
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                // do nothing, use size
                break;
            case View.MeasureSpec.AT_MOST:
                size = Math.min(bar, size);
                break;
            default:
                size = bar;
                break;
        }
        return size;
    }


    private void initPaint(Context context) {
        waveData = null;
        paint.setAntiAlias(true);
        paint.setColor(playColor);
        refreshHandler = new RefreshHandler();
    }

    /**
     * Places bar i at left i × (barWidth + barGap), with top at viewHeight × (1 − ratio); for
     * height 48 and ratio 0.2 the top is 38.4, a bar 9.6 tall, and each bar starts rising.
     */
    private void createBars() {
        // rebuilt on every measure pass, so drop the bars of the previous pass
        bars.clear();
        for (int i = 0; i < barRatios.length; i++) {
            final int left = i * (barWidth + barGap);
            final RectF rect = new RectF();
            rect.set(left, viewHeight - viewHeight * barRatios[i], left + barWidth, viewHeight);
            FlagBar bar = new FlagBar();
            bar.rising = true;
            bar.rect = rect;
            bars.add(bar);
        }
    }

    /** Starts the bars moving (the episode plays). */
    public void play() {
        // Removing first keeps at most one pending tick, so calling play twice does not double the
        // speed.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessage(0);
    }

    /** Holds the bars where they are (the episode is paused). */
    public void pause() {
        resumeOnAttach = false;
        refreshHandler.removeMessages(0);
    }

    /** Stops the bars and puts them back at their starting heights. */
    public void stop() {
        resumeOnAttach = false;
        refreshHandler.removeMessages(0);
        // Rebuilding resets every bar to its starting height and direction before the redraw.
        createBars();
        invalidate();
    }

    public void setPlayColor(int color) {
        this.playColor = color;
        paint.setColor(playColor);
    }

    /**
     * Alpha follows progress, and the color becomes black when the view is selected and white
     * otherwise.
     */
    public void setSelectedPercent(float progress) {
        setAlpha(progress);
        if (isSelected()) {
            setPlayColor(0xFF000000);
        } else {
            setPlayColor(0xFFFFFFFF);
        }
        invalidate();
    }

    private void refresh() {
        updateBars();
        invalidate();
    }

    private void updateBars() {
        for (int i = 0; i < bars.size(); i++) {
            updateBar(i, bars.get(i));
        }
    }

    /**
     * Height bounces between 0 and viewHeight. With viewHeight 20 and step 3, a rising bar of 19
     * reaches 22, is reflected to 18 and starts falling; a falling bar of 2 reaches −1, becomes 1
     * and rises.
     */
    private void updateBar(int location, FlagBar bar) {
        float barHeight = bar.rect.bottom - bar.rect.top;
        if (bar.rising) {
            barHeight += barStep;
            if (barHeight > viewHeight) {
                barHeight = viewHeight - (barHeight - viewHeight);
                bar.rising = false;
            }
        } else {
            barHeight -= barStep;
            if (barHeight < 0) {
                barHeight = -barHeight;
                bar.rising = true;
            }
        }
        bar.rect.top = viewHeight - barHeight;
    }

    public void setWaveData(byte[] bytes) {
        byte[] ret = new byte[bytes.length];
        for (int i = 0; i < bytes.length - 1; i++) {
            ret[i] = bytes[i];
        }
        waveData = bytes;
        invalidate();
    }

    // 将int数值转换为占四个字节的byte数组（低位在前，高位在后）
    private byte[] intToBytes(int value) {
        // For example 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value & 0xFF00) >> 8);
        src[2] = (byte) ((value & 0xFF0000) >> 16);
        src[3] = (byte) ((value & 0xFF000000) >> 24);
        return src;
    }

    public int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adds 0.5 before truncating to round to the nearest pixel: density 2 and 4 dp give 8.5,
        // so 8.
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    /**
     * Fills from the bottom upward in 0.5 px strips until reaching y = delta; the do-while draws
     * at least one strip even when delta is at or below the bottom.
     */
    private void drawBar(float left, float barWidth, float delta, Canvas canvas) {
        float totalHeight = getHeight();
        float right = left + barWidth;
        do {
            canvas.drawRect(left, totalHeight - 0.5f, right, totalHeight, paint);
            totalHeight = totalHeight - 0.5f;
        } while (totalHeight > delta);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In wave mode nothing is drawn when the bytes sum to zero; otherwise each byte gives one
        // bar spaced barWidth + barGap apart.
        if (drawWave) {
            if (waveData != null) {
                int temp = 0;
                for (int i = 0; i < waveData.length; i++) {
                    temp += waveData[i];
                }
                if (temp == 0) {
                    return;
                }
                clipRect.set(0, 0, getWidth(), getHeight());
                int wN = waveData.length;
                float totalWidth = barWidth + barGap;
                for (int i = 0; i < wN; i++) {
                    // Integer arithmetic: with height 40 a byte of 64 gives 20 + 20 × 64 / 128 =
                    // 30, so the bar covers y 30 to 40; −128 gives 0, a full-height bar.
                    float delta = clipRect.height() / 2 + clipRect.height() / 2 * (waveData[i]) / 128;
                    drawBar(i * totalWidth, barWidth, delta, canvas);
                }
            }
        } else {
            for (int i = 0; i < bars.size(); i++) {
                FlagBar bar = bars.get(i);
                canvas.drawRect(bar.rect, paint);
            }
        }
    }

    /**
     * Each message does one tick and then queues the next one, so the loop runs until something
     * removes message 0.
     */
    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (drawWave) {
                // 计算newData数据,替换
                byte[] newData = intToBytes(new Random().nextInt());
                setWaveData(newData);
            } else {
                refresh();
            }
            refreshHandler.sendEmptyMessageDelayed(0, refreshInterval);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding ends the loop and clears resumeOnAttach; making the view visible again does not
        // restart it, so play must be called.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            resumeOnAttach = false;
            refreshHandler.removeMessages(0);
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending tick means the animation was running, so it is remembered here and restarted
        // by onAttachedToWindow.
        resumeOnAttach = refreshHandler.hasMessages(0);
        refreshHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}
