package com.baidu.shucheng.ui.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.shucheng.modularize.view.ResizeRoundImageView;

/**
 * A round-cornered image as wide as its layout gives, and as high as its picture's proportions ask: the
 * ResizeRoundImageView under the name the welfare list names.
 */
public class RatioRectRectImageView extends ResizeRoundImageView {

    public RatioRectRectImageView(Context context) {
        this(context, null);
    }

    public RatioRectRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
