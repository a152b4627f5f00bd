/*
 * TextView that centers its left compound drawable and its text together as one block. Before the
 * normal drawing, it measures the text, adds the drawable's intrinsic width and the compound
 * padding, and shifts the canvas right by half of the spare width.
 */
package com.baidu.shucheng.ui.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧drawable与文本作为整体水平居中绘制的TextView
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public DrawableCenterTextView(Context context, AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables(); // 系统获取drawable方法
        if (drawables != null) {
            Drawable drawableLeft = drawables[0]; // 左侧drawable
            if (drawableLeft != null) {
                // The whole text is measured as one line, so line breaks don't narrow the block.
                float textWidth = getPaint().measureText(getText().toString());// 此方法测量text文本的长度
                int drawablePadding = getCompoundDrawablePadding();// 系统获取padding方法
                int drawableWidth = drawableLeft.getIntrinsicWidth();// 获取drawable的宽度
                float bodyWidth = textWidth + drawableWidth + drawablePadding;// 当前的宽度
                // Example: width 300, text 100, drawable 24 and padding 8 give a block of 132 and
                // a shift of 84. A block wider than the view gives a negative shift.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);// 将坐标原点移动到要开始绘制的位置
            }
        }
        // The translation is still in effect here, so the drawable and the text move together.
        super.onDraw(canvas);
    }

}
