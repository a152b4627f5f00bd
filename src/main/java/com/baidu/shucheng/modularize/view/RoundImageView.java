/*
 * Clips ImageView's own drawing to a shape rebuilt in each onDraw from the current size: a
 * centered circle of half the smaller side, or a rectangle with the corner radius. The vip mark is
 * drawn after the clip is undone, so the shape does not cut it. Each setter stores its value and
 * invalidates, so the next draw uses it.
 */
package com.baidu.shucheng.modularize.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle (type 0) or with round corners (type 1), with an optional vip
 * mark in its lower right corner.
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private static final int VIP_COLOR = Color.rgb(0xF5, 0xB8, 0x2E);

    private int type = TYPE_ROUND;
    private float radius;
    private boolean vipBig;
    private boolean vipSmall;
    /**
     * Reused on every draw instead of being allocated in onDraw.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint vipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default radius is 4 dp, converted once with the density at construction.
        radius = dp(4);
        vipPaint.setColor(VIP_COLOR);
    }

    private float dp(float value) {
        // Converts by display density, so 4 dp is 12 px at density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** TYPE_CIRCLE or TYPE_ROUND. */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setIsCircular(boolean circular) {
        setType(circular ? TYPE_CIRCLE : TYPE_ROUND);
    }

    /** The corner radius in pixels. */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** The corner radius in dp. */
    public void setBorderRadius(int radiusDp) {
        setRadius(dp(radiusDp));
    }

    public void setIsVipBig(boolean vip) {
        this.vipBig = vip;
        invalidate();
    }

    public void setIsVipSmall(boolean vip) {
        this.vipSmall = vip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (type == TYPE_CIRCLE) {
            // A 120×80 view gets a circle of radius 40 centered at (60, 40).
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        // Saving and restoring drops the clip before the vip mark is drawn.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (vipBig || vipSmall) {
            // The mark's radius is a share of the smaller side: 16% for big (which wins when both
            // are set) and 12% for small; in a 100×80 view that is 12.8 or 9.6, and the circle
            // touches the right and bottom edges.
            float markRadius = Math.min(getWidth(), getHeight()) * (vipBig ? 0.16f : 0.12f);
            canvas.drawCircle(getWidth() - markRadius, getHeight() - markRadius, markRadius, vipPaint);
        }
    }
}
