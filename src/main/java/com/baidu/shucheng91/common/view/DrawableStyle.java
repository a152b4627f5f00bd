package com.baidu.shucheng91.common.view;

import com.baidu.shucheng91.R;

/**
 * The picture a top image shows while its own is loading; its height sizes the image's place.
 */
public enum DrawableStyle {
    DEFAULT;

    public static int getDrawableId(DrawableStyle style) {
        return R.drawable.top_img_default;
    }
}
