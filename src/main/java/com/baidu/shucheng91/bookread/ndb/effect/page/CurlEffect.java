package com.baidu.shucheng91.bookread.ndb.effect.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The leaving page folds back from its right edge and uncovers the coming page.
 */
public class CurlEffect extends CoverEffect {
    private final Paint foldPaint = new Paint();

    public CurlEffect() {
        foldPaint.setColor(0xccdddddd);
    }

    @Override
    public boolean draw(Canvas canvas) {
        Rect r = params.getRect();
        int width = step();
        float edge = r.right - offset;
        canvas.drawBitmap(params.getTo(), r.left, r.top, null);
        canvas.save();
        canvas.clipRect(r.left, r.top, edge, r.bottom);
        canvas.drawBitmap(params.getFrom(), r.left, r.top, null);
        canvas.restore();
        // the folded back of the page
        canvas.drawRect(Math.max(r.left, edge - offset / 2), r.top, edge, r.bottom, foldPaint);
        return offset >= width;
    }
}
