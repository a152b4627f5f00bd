/*
 * Holds the two page bitmaps and the target rectangle that an effect's start checks before
 * drawing. setPages sets both bitmaps at once. The start and end values are kept as protected
 * fields for subclasses through updateStart and updateEnd.
 */
package com.baidu.shucheng91.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * What an effect draws: the page leaving (from), the page coming (to) and the area they fill.
 */
public class EffectParams {
    private Rect rect;
    private Bitmap from;
    private Bitmap to;
    protected float start;
    protected float end;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setPages(Bitmap from, Bitmap to) {
        this.from = from;
        this.to = to;
    }

    public Bitmap getFrom() {
        return from;
    }

    public Bitmap getTo() {
        return to;
    }

    public void updateStart(float start) {
        this.start = start;
    }

    public void updateEnd(float end) {
        this.end = end;
    }

    public void loadBitmaps(Context context) {
    }
}
