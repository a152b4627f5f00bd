package com.baidu.shucheng.ui.view.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.shucheng.modularize.view.RoundImageView;

/**
 * A round-cornered image as wide as its layout gives, and as high as its picture's proportions ask.
 */
public class RatioRectRectImageView extends RoundImageView {

    public RatioRectRectImageView(Context context) {
        this(context, null);
    }

    public RatioRectRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(TYPE_ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
