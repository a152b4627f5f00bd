/*
 * Measures a round-cornered image from its drawable: with a width mode other than UNSPECIFIED and
 * a drawable of positive size, the height follows the picture's ratio; otherwise ImageView
 * measures as usual.
 */
package com.baidu.shucheng.modularize.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A round-cornered image as wide as its layout gives, and as high as its picture's proportions ask.
 * (RatioRectRectImageView callers point here.)
 */
public class ResizeRoundImageView extends RoundImageView {

    public ResizeRoundImageView(Context context) {
        this(context, null);
    }

    public ResizeRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round corners with RoundImageView's default radius of 4 dp.
        setType(TYPE_ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Integer math rounds down: width 300 with a 200×100 picture gives 150; the height
            // spec's limits are not applied.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
