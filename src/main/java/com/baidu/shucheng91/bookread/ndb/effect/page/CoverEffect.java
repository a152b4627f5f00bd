/*
 * Slides the coming page in from the right over the leaving page. step advances offset by
 * computeDistance, up to the area's width. CurlEffect and ShuffleEffect reuse params, offset and
 * step with their own drawing.
 */
package com.baidu.shucheng91.bookread.ndb.effect.page;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.shucheng91.bookread.ndb.effect.AbstractEffect;
import com.baidu.shucheng91.bookread.ndb.effect.EffectParams;

/**
 * The coming page slides in from the right over the leaving one.
 */
public class CoverEffect extends AbstractEffect {
    protected EffectParams params;
    protected float offset;

    @Override
    protected float baseDistance() {
        return 20;
    }

    @Override
    public boolean start(EffectParams params) {
        if (params.getRect() == null || params.getFrom() == null || params.getTo() == null) {
            return false;
        }
        this.params = params;
        offset = 0;
        return true;
    }

    /** Moves on one step and returns the area's width. */
    protected int step() {
        int width = params.getRect().width();
        // Clamping at the width makes the last frame land exactly on the edge and end the effect.
        offset = Math.min(offset + computeDistance(), width);
        return width;
    }

    @Override
    public boolean draw(Canvas canvas) {
        Rect r = params.getRect();
        int width = step();
        canvas.drawBitmap(params.getFrom(), r.left, r.top, null);
        // At offset 0 the page lies just past the right edge; when offset equals the width, its
        // left edge meets r.left.
        canvas.drawBitmap(params.getTo(), r.right - offset, r.top, null);
        return offset >= width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
