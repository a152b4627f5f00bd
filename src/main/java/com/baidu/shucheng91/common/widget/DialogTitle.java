package com.baidu.shucheng91.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title line of the app's dialog-like screens: one bold line, cut off with "…".
 */
public class DialogTitle extends TextView {

    public DialogTitle(Context context) {
        this(context, null);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
