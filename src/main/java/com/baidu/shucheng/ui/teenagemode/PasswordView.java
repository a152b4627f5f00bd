/*
 * Draws a numeric password of at most four digits as four equal boxes across the padded width,
 * with a black dot in each filled box; the digits themselves are not drawn because onDraw never
 * calls the EditText's own drawing.
 */
package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A four-digit password field: each digit gets a box of its own (the password background, the
 * given margin apart) and shows as a dot.
 */
public class PasswordView extends EditText {

    private static final int LENGTH = 4;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable passwordBg;
    private int margin;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps input at LENGTH, matching the box count; hiding the cursor and
        // removing the background leave only the boxes visible.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        dotPaint.setColor(Color.BLACK);
    }

    public void setMargin(int margin) {
        this.margin = margin;
        invalidate();
    }

    public void setPasswordBg(Drawable passwordBg) {
        this.passwordBg = passwordBg;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Box width is what remains after the LENGTH-1 gaps, split evenly; e.g. width 400 and
        // margin 20 give (400-60)/4 = 85, so the boxes start at 0, 105, 210 and 315 past the left
        // padding.
        int cell = (width - margin * (LENGTH - 1)) / LENGTH;
        int count = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            int left = getPaddingLeft() + i * (cell + margin);
            if (passwordBg != null) {
                passwordBg.setBounds(left, getPaddingTop(), left + cell, getPaddingTop() + height);
                passwordBg.draw(canvas);
            }
            if (i < count) {
                // The dot is centred in its box, with a radius of one eighth of the box's shorter
                // side.
                canvas.drawCircle(left + cell / 2f, getPaddingTop() + height / 2f, Math.min(cell, height) / 8f, dotPaint);
            }
        }
    }
}
