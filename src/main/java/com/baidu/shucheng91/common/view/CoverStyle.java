package com.baidu.shucheng91.common.view;

import com.baidu.shucheng91.R;

/**
 * The size of a book cover, and the picture a cover shows while it has none of its own.
 */
public enum CoverStyle {
    DEFAULT, LARGE;

    public static int getCoverResId(CoverStyle style) {
        return style == LARGE ? R.drawable.default_cover_large : R.drawable.default_cover;
    }
}
