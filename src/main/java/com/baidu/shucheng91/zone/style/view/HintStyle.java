package com.baidu.shucheng91.zone.style.view;

import com.baidu.shucheng91.R;

/**
 * How a hot-search row's rank badge looks: hidden (NONE) or a grey badge.
 */
public enum HintStyle {
    NONE, GRAY;

    public static int getBackgroundRes(HintStyle style) {
        return R.drawable.style_hint_gray;
    }

    public static int getTextColorRes(HintStyle style) {
        return R.color.style_text_secondary;
    }
}
