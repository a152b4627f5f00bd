package com.baidu.shucheng91.bookread.ndb.effect.page;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Like shuffling cards: the leaving page slides half out to the left, then slides back under the
 * coming page.
 */
public class ShuffleEffect extends CoverEffect {

    @Override
    public boolean draw(Canvas canvas) {
        Rect r = params.getRect();
        int width = step();
        if (offset < width / 2f) {
            canvas.drawBitmap(params.getTo(), r.left, r.top, null);
            canvas.drawBitmap(params.getFrom(), r.left - offset, r.top, null);
        } else {
            canvas.drawBitmap(params.getFrom(), r.left - (width - offset), r.top, null);
            canvas.drawBitmap(params.getTo(), r.left, r.top, null);
        }
        return offset >= width;
    }
}
