/*
 * Draws an animated three-bar "playing" mark over a shaded cover while the view is in the playing
 * state. startPlaying posts a Runnable that advances a frame counter, redraws and reposts itself
 * every FRAME_MS until stopPlaying clears the flag and removes it. onDraw paints nothing when not
 * playing, so stopping leaves the cover bare.
 */
package com.baidu.shucheng.ui.listen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark on a shelf cover: three bars that rise and fall while the book is
 * listened to, over a shade.
 */
public class CusPlayingFlagViewForCover extends View {
    private static final long FRAME_MS = 120;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The flag check ends the chain when stopPlaying has run between posts.
            if (playing) {
                frame++;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public CusPlayingFlagViewForCover(Context context) {
        super(context);
    }

    public CusPlayingFlagViewForCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int barColor, int shadeColor) {
        barPaint.setColor(barColor);
        shadePaint.setColor(shadeColor);
        invalidate();
    }

    public void startPlaying() {
        // The guard keeps a second chain from starting, which would advance frames twice as fast.
        if (!playing) {
            playing = true;
            post(tick);
        }
    }

    public void stopPlaying() {
        playing = false;
        removeCallbacks(tick);
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!playing) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, shadePaint);
        float barWidth = w / 7f;
        for (int i = 0; i < 3; i++) {
            // Each bar's phase (frame + 2i) % 5 runs 0..4, mapped to a height of 0.3..1.0; at
            // frame 0 the bars stand at 0.3, 0.65 and 1.0 of the height.
            float level = 0.3f + 0.7f * (((frame + i * 2) % 5) / 4f);
            // The width is split into seven slots and the bars fill slots 1, 3 and 5, leaving
            // equal gaps between and around them.
            float left = barWidth * (1 + 2 * i);
            canvas.drawRect(left, h - h * level, left + barWidth, h, barPaint);
        }
    }
}
