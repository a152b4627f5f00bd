package com.baidu.shucheng91.bookread.ndb.effect.geometry;

import android.graphics.PointF;

/** A point on a magazine page (page coordinates). */
public class EffectPoint extends PointF {
    public EffectPoint(float x, float y) {
        super(x, y);
    }
}
