/*
 * Moves two bitmaps together by the delta a BitmapEffect gives, each from its own start offset.
 * Start accepts only that params type. Each draw advances the distance moved until it reaches the
 * larger of |dx| and |dy|.
 */
package com.baidu.shucheng91.bookread.ndb.effect.push;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.baidu.shucheng91.bookread.ndb.effect.AbstractEffect;
import com.baidu.shucheng91.bookread.ndb.effect.EffectParams;

/**
 * The coming (back) bitmap pushes the leaving (front) one out by the params' delta.
 */
public class PushEffect extends AbstractEffect {
    private BitmapEffect params;
    private float moved;

    @Override
    protected float baseDistance() {
        return 20;
    }

    @Override
    public boolean start(EffectParams params) {
        if (!(params instanceof BitmapEffect)) {
            return false;
        }
        BitmapEffect p = (BitmapEffect) params;
        // A zero delta is refused here, which also keeps total in draw from being 0 when it
        // divides.
        if (p.getFrontBitmap() == null || p.getBackBitmap() == null || (p.getDx() == 0 && p.getDy() == 0)) {
            return false;
        }
        this.params = p;
        moved = 0;
        return true;
    }

    @Override
    public boolean draw(Canvas canvas) {
        BitmapEffect p = params;
        int total = Math.max(Math.abs(p.getDx()), Math.abs(p.getDy()));
        // Both axes are scaled by the same fraction, so they arrive together: dx -600 and dy 0
        // give a total of 600, and after 300 moved the bitmaps sit 300 pixels to the left.
        moved = Math.min(moved + computeDistance(), total);
        float fx = p.getDx() * moved / total;
        float fy = p.getDy() * moved / total;
        canvas.drawBitmap(p.getFrontBitmap(), p.getPosX() + p.getOffsetX1() + fx, p.getOffsetY1() + fy, null);
        canvas.drawBitmap(p.getBackBitmap(), p.getPosX() + p.getOffsetX2() + fx, p.getOffsetY2() + fy, null);
        return moved >= total;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
