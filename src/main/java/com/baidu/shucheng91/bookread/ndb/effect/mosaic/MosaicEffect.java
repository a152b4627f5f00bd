/*
 * Reveals the coming page as a rows-by-columns grid of tiles in a random order. Start shuffles the
 * tile indexes. Each draw adds the distance from computeDistance to the count shown, paints the
 * leaving page whole, and then paints the coming page's first tiles in that order.
 */
package com.baidu.shucheng91.bookread.ndb.effect.mosaic;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.shucheng91.bookread.ndb.effect.AbstractEffect;
import com.baidu.shucheng91.bookread.ndb.effect.EffectParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The coming page shows tile by tile, in a random order, over the leaving one.
 */
public class MosaicEffect extends AbstractEffect {
    private final int rows;
    private final int columns;
    private final List<Integer> order = new ArrayList<>();
    private EffectParams params;
    private float shown;

    public MosaicEffect(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    protected float baseDistance() {
        return 1;
    }

    @Override
    public boolean start(EffectParams params) {
        if (params.getRect() == null || params.getFrom() == null || params.getTo() == null) {
            return false;
        }
        this.params = params;
        order.clear();
        // Tiles are numbered row by row. With 0 rows or 0 columns the list is empty, and the first
        // draw reports the effect as done.
        for (int i = 0; i < rows * columns; i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        shown = 0;
        return true;
    }

    @Override
    public boolean draw(Canvas canvas) {
        Rect r = params.getRect();
        shown = Math.min(shown + computeDistance(), order.size());
        canvas.drawBitmap(params.getFrom(), r.left, r.top, null);
        // Ceiling division makes the tiles cover the whole area: a width of 1080 in 7 columns
        // gives 155, and 7 × 155 = 1085.
        int tileW = (r.width() + columns - 1) / columns;
        int tileH = (r.height() + rows - 1) / rows;
        Rect src = new Rect();
        Rect dst = new Rect();
        // A fractional count draws only whole tiles. With 4 columns, tile 9 sits at column 1, row
        // 2.
        for (int i = 0; i < (int) shown; i++) {
            int tile = order.get(i);
            int x = (tile % columns) * tileW;
            int y = (tile / columns) * tileH;
            src.set(x, y, x + tileW, y + tileH);
            dst.set(src);
            dst.offset(r.left, r.top);
            canvas.drawBitmap(params.getTo(), src, dst, null);
        }
        return shown >= order.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
