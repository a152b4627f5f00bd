package com.baidu.shucheng.ui.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon drawn in the theme's text colour, so that it follows the day and night themes.
 */
public class ColorDependImageView extends ImageView {

    public ColorDependImageView(Context context) {
        this(context, null);
    }

    public ColorDependImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        if (array.hasValue(0)) {
            setColorFilter(array.getColor(0, 0));
        }
        array.recycle();
    }
}
