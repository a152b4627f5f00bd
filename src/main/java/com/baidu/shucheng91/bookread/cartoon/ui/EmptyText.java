package com.baidu.shucheng91.bookread.cartoon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A book name on the end page that shows a grey bar while it is a placeholder (empty). */
public class EmptyText extends TextView {

    public EmptyText(Context context) {
        super(context);
    }

    public EmptyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmpty(boolean empty) {
        setBackgroundColor(empty ? 0xffeeeeee : 0);
    }
}
