package com.baidu.shucheng.ui.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose label is drawn in (fake) bold.
 */
public class BoldTextButton extends Button {

    public BoldTextButton(Context context) {
        this(context, null);
    }

    public BoldTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFakeBoldText(true);
    }
}
