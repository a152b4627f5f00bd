/*
 * Draws a page indicator as circles sized by radius and spaced by space, or as text once pages
 * exceed MAX_COUNT. rowWidth serves both onMeasure and onDraw, so the measured width and the drawn
 * row agree; setters that change that width request a layout, while colour, index and location
 * only redraw. The row is placed across by IndicatorLocation and set bottomOffset above the bottom
 * padding.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots under a pager, the current page's dot in the selected colour (drawn as a pill
 * two dots wide with setSelectTwoCircle). With more pages than getMaxCount the row gives way to
 * an "index/count" text.
 */
public class PagerIndicator extends View {

    /**
     * left and right respect the horizontal padding; center centres the row in the full width.
     */
    public enum IndicatorLocation {
        left, center, right
    }

    private static final int MAX_COUNT = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw of the selected pill, so drawing allocates no rectangle.
     */
    private final RectF pill = new RectF();
    private int count;
    /**
     * Zero-based; the text form shows index + 1, and an index outside 0..count-1 highlights no
     * dot.
     */
    private int index;
    private int selectedColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    private float radius;
    private float space;
    private int bottomOffset;
    private boolean selectTwoCircle;
    private IndicatorLocation location = IndicatorLocation.center;

    public PagerIndicator(Context context) {
        this(context, (AttributeSet) null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are given in dp and turned into pixels: at density 2, radius 6, space 12 and
        // text size 24.
        radius = dp(3);
        space = dp(6);
        paint.setTextSize(dp(12));
    }

    /** bottomOffset: the space in pixels under the dots. */
    public PagerIndicator(Context context, int bottomOffset) {
        this(context, (AttributeSet) null);
        this.bottomOffset = bottomOffset;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    public void setColor(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setSpace(float space) {
        this.space = space;
        requestLayout();
        invalidate();
    }

    public void setIndicatorLocation(IndicatorLocation location) {
        this.location = location;
        invalidate();
    }

    public void setSelectTwoCircle(boolean selectTwoCircle) {
        this.selectTwoCircle = selectTwoCircle;
        requestLayout();
        invalidate();
    }

    /** The most pages still shown as dots. */
    public int getMaxCount() {
        return MAX_COUNT;
    }

    /**
     * For four dots with radius 6 and space 12: 4 * 12 + 3 * 12 = 84, and 96 with selectTwoCircle,
     * since the pill takes four radii instead of two; the text form is measured with count/count.
     */
    private float rowWidth() {
        if (count > MAX_COUNT) {
            return paint.measureText(count + "/" + count);
        }
        float width = count * radius * 2 + Math.max(0, count - 1) * space;
        return selectTwoCircle && count > 0 ? width + radius * 2 : width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        // Tall enough for the larger of a dot's diameter and the text size, plus bottomOffset and
        // padding.
        int wantedHeight = (int) Math.ceil(Math.max(radius * 2, paint.getTextSize())) + bottomOffset
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        float width = rowWidth();
        float left;
        if (location == IndicatorLocation.left) {
            left = getPaddingLeft();
        } else if (location == IndicatorLocation.right) {
            left = getWidth() - getPaddingRight() - width;
        } else {
            left = (getWidth() - width) / 2f;
        }
        // The vertical centre sits above the bottom padding and bottomOffset by half the taller of
        // a dot and the text.
        float centerY = getHeight() - getPaddingBottom() - bottomOffset - Math.max(radius, paint.getTextSize() / 2);
        if (count > MAX_COUNT) {
            paint.setColor(selectedColor);
            // The baseline is moved down a third of the text size so the text sits about centreY.
            canvas.drawText((index + 1) + "/" + count, left, centerY + paint.getTextSize() / 3, paint);
            return;
        }
        float x = left;
        for (int i = 0; i < count; i++) {
            boolean selected = i == index;
            paint.setColor(selected ? selectedColor : normalColor);
            if (selected && selectTwoCircle) {
                // The pill is four radii wide with corner radius equal to radius, so both its ends
                // are half circles.
                pill.set(x, centerY - radius, x + radius * 4, centerY + radius);
                canvas.drawRoundRect(pill, radius, radius, paint);
                x += radius * 4 + space;
            } else {
                canvas.drawCircle(x + radius, centerY, radius, paint);
                x += radius * 2 + space;
            }
        }
    }
}
