/*
 * Draws a one-line text label followed by an optional icon, and measures itself to fit exactly.
 * The constructor sets up the text, paint and icon. The setters change the text, size or colour,
 * recompute the cached text width and ask for layout and a redraw. onMeasure sums the text,
 * spacing, icon and padding, and stores the offset that centres the icon vertically, which onDraw
 * reads. onDraw takes the colour from the colour list when one is set, then paints.
 */
package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.baidu.shucheng91.common.view.SuperView;
import com.baidu.shucheng91.util.StorageUtils;

public class SyncLabelView extends SuperView {

	/**
	 * Gap between the end of the text and the icon, counted both in the measured width and in the
	 * draw position.
	 */
	private static final int iconSpacing = StorageUtils.dpToPx(2f);

	private int measuredWidth;
	private int measuredHeight;

	private String text;
	/**
	 * Set only through setText and false until then, so the initial label draws without the icon.
	 */
	private boolean showIcon;

	private float textSize;
	private int textColor;
	/**
	 * When non-null, it overrides textColor in onDraw; setTextColor(int) sets it back to null.
	 */
	private ColorStateList textColorList;
	/**
	 * Computed in onMeasure, so it only holds the centred position after a measure pass.
	 */
	private int iconTop;
	
	private int iconWidth;
	private int iconHeight;
	private int textWidth;
	
	private Paint textPaint;
	private Bitmap icon;

	public SyncLabelView(Context context) {
		this(context, null, 0);
	}

	public SyncLabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SyncLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
		initExtras();
	}

	private void initResources() {
		text = getResources().getString(2131100301);
		textSize = StorageUtils.spToPx(14f);
		textColor = getResources().getColor(2131492905);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		// The bitmap's size is read once here and feeds both measureWidth and the icon centring.
		icon = BitmapFactory.decodeResource(getResources(), 2130837736);
		iconWidth = icon.getWidth();
		iconHeight = icon.getHeight();
		// Rounded to the nearest pixel, e.g. 41.6 becomes 42. It is computed again whenever the text
		// or its size changes, and is what measureWidth reads.
		textWidth = (int) (textPaint.measureText(text) + 0.5f);
	}

	private void initExtras() {

	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textColorList = null;
		invalidate();
	}

	public void setTextColor(ColorStateList colors) {
		textColorList = colors;
		invalidate();
	}

	/**
	 * applyDimension converts the value in the given unit into pixels, e.g. 14 in SP at a scale of
	 * 2.0 gives 28; because the width changes, a layout is requested as well as a redraw.
	 */
	public void setTextSize(int unit, int size) {
		final Resources r = getResources();
		textSize = TypedValue.applyDimension(unit, size, r
				.getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textWidth = (int) (textPaint.measureText(text) + 0.5f);
		requestLayout();
		invalidate();
	}

    /**
     * Null or empty text is ignored, leaving the previous label and icon state unchanged.
     */
    public void setText(String text, boolean canRetry) {
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            this.showIcon = canRetry;
            textWidth = (int) (textPaint.measureText(text) + 0.5f);
            requestLayout();
            invalidate();
        }
    }
    
    /**
     * A non-positive resource id is ignored in the same way.
     */
    public void setText(int resid, boolean canRetry) {
    	if (resid > 0) {
    		this.text = getResources().getString(resid);
    		this.showIcon = canRetry;
    		textWidth = (int) (textPaint.measureText(text) + 0.5f);
    		requestLayout();
    		invalidate();
    	}
    }

	@Override
	protected void onDraw(Canvas canvas) {

		if (textColorList != null) {
			// When pressed, the colour is looked up for the selected state set, falling back to
			// textColor when the list has no entry for it.
			if(isPressed()){
				textPaint.setColor(textColorList.getColorForState(SELECTED_STATE_SET, textColor));
			} else {
				textPaint.setColor(textColorList.getDefaultColor());
			}
		} else {
			textPaint.setColor(textColor);
		}
		float left = getPaddingLeft();
		// The y argument is the text baseline, placed textSize pixels below the view's top.
		canvas.drawText(text, left , textSize, textPaint);
		// Advances past the drawn text and the spacing, so the icon follows the text.
		left += textPaint.measureText(text) + iconSpacing;
		if (showIcon) {
			canvas.drawBitmap(icon, left, iconTop, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = measureWidth(widthMeasureSpec);
		measuredHeight = measureHeight(heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
		
		// Halves the free height with a shift; for example, a height of 40 and an icon of 24 give
		// a top of 8.
		iconTop = (measuredHeight - iconHeight)>>1;
	}

	/**
	 * The measure spec is not consulted; the height is the text size plus vertical padding, e.g.
	 * 28 + 4 + 4 = 36.
	 */
	private int measureHeight(int heightMeasureSpec) {
		return (int) (textSize) + getPaddingTop()
				+ getPaddingBottom();
	}

	/**
	 * The spec is not consulted here either; for example, text 42, icon 24, spacing 4 and no
	 * padding give 70, and the icon's width is reserved even when showIcon is false.
	 */
	private int measureWidth(int widthMeasureSpec) {
		return textWidth + iconWidth + iconSpacing
				+ getPaddingLeft() + getPaddingRight();
	}
}
