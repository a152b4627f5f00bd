package com.baidu.shucheng.ui.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView without the font's blank padding above and below its text.
 */
public class NoBlankTextView extends TextView {

    public NoBlankTextView(Context context) {
        this(context, null);
    }

    public NoBlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
