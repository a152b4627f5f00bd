package com.baidu.shucheng91.zone.loder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The discount badge on a chapter group of the batch-buy pop-up (e.g. "20% off"); hidden until it
 * is given a text.
 */
public class ChapterDiscountTip extends TextView {

    public ChapterDiscountTip(Context context) {
        super(context);
    }

    public ChapterDiscountTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text as the badge; an empty text hides it. */
    public void setDiscountText(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
