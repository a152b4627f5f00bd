/*
 * Draws a page indicator for a paged view: with six or fewer pages it paints a row of dot bitmaps,
 * with the selected dot overlaid by its page number; with more pages it paints centred
 * "current/total" text over a background bitmap stretched to fit the text. The host calls
 * onPageSelected, which stores the position and invalidates so onDraw repaints. setViewFlowAdapter
 * supplies the page count and whether a leading page shifts the numbering. Measuring sizes the
 * width for at most six dots and defaults the height to 30dp.
 */
package com.baidu.shucheng91.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.common.view.SuperView;
import com.baidu.shucheng91.util.DisplayUtil;
import com.nd.android.pandareader.R;

public class CircleFlowIndicator extends SuperView implements
		ViewFlowIndicator {
	private int spacing = DisplayUtil.dipToPx(3f);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Added to each dot bitmap's width to get the horizontal step between dots; at zero the dots
	 * sit edge to edge.
	 */
	private int gap = 0;

	/**
	 * Zero-based index of the selected page, written by onPageSelected and setPosition.
	 */
	private int position;

	/**
	 * May be null; onDraw then assumes three pages, while getCount reports zero.
	 */
	private ViewFlowAdapter flowAdapter;
	
	private Paint textPaint;

	private Bitmap indicatorBitmap = null;
	
	/**
	 * Reused across draws to build the counter text, emptied at the start of each text-mode draw.
	 */
	private StringBuffer textBuffer;
	/**
	 * Text width that indicatorBitmap was last scaled for; starting at 0 means the first nonzero
	 * width triggers a rescale.
	 */
	private float scaleWidth = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		setColors(Color.WHITE, Color.WHITE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Indices 0, 1 and 2 give fill colour, stroke colour and spacing; the defaults are white,
		// white and the 3dp value set above.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);

		final int fillColor = typedArray.getColor(0, Color.WHITE);
		final int strokeColor = typedArray.getColor(1, Color.WHITE);
		spacing = typedArray.getInt(2, spacing);
		setColors(fillColor, strokeColor);

		typedArray.recycle();
	}

	private void setColors(int fillColor, int strokeColor) {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
	}

	private Paint createTextPaint() {
		Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tPaint.setTextSize(DisplayUtil.spToPx(12f));
		tPaint.setColor(Color.WHITE);
		return tPaint;
	}
	private ColorFilter colorFilter;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without an adapter three dots are drawn, so a null adapter always takes the dot branch.
		final int count = flowAdapter != null ? flowAdapter.getCount() : 3;
		if (count <= 6) {
			Bitmap bim = BitmapUtil.drawableToBitmap(getContext().getResources().getDrawable(
					R.drawable.flow_circle_indicator));
			// Step per dot; with a 19px bitmap and gap 0, dot 2 starts at paddingLeft + 38.
			int width = bim.getWidth() + gap;
			for (int idx = 0; idx < count && idx < 6; idx++) {
				if (bim == null || bim.isRecycled()) {
					continue;
				}
				// The selected dot uses the selected bitmap plus its number; every other dot uses
				// the plain bitmap with the stroke paint.
				if (idx == position) {
					Bitmap bmtSel = BitmapUtil.drawableToBitmap(getContext().getResources()
							.getDrawable(R.drawable.flow_circle_indicator_selected));
					int margin = getPaddingLeft() + width * idx;
					if (bmtSel != null && !bmtSel.isRecycled()) {
						canvas.drawBitmap(bmtSel, margin,
								(getHeight() - bmtSel.getHeight()) / 2,
								fillPaint);
					}
					if (textPaint == null) {
						textPaint = createTextPaint();
					}
					float textW = textPaint.measureText(position + 1 + "");
					// With a leading page the number shown is the raw index, so position 3 reads
					// "3" rather than "4".
					String text = (flowAdapter != null && flowAdapter.hasLeadingPage()) ? (position + "")
							: ((position + 1) + "");
					// The baseline centres the text's height in the view and then rises by 2dp.
					canvas.drawText(
									text,
									margin
											+ (bim.getWidth() - textW) / 2f,
									  (getHeight() - textPaint.getTextSize()) / 2f + textPaint.getTextSize() - DisplayUtil.dipToPx(2f),
									textPaint
							);
				} else {
					canvas.drawBitmap(bim,
							getPaddingLeft() + width * idx,
							(getHeight() - bim.getHeight()) / 2, strokePaint);
				}
			}
		} else {
			if (textPaint == null) {
				textPaint = createTextPaint();
			}
			if (textBuffer == null) {
				textBuffer = new StringBuffer("");
			} else {
				int length = textBuffer.length();
				textBuffer.delete(0, length);
			}
			
			// flowAdapter is non-null here, because a null adapter counts as three pages. With a
			// leading page, position 5 of 10 shows "5/9"; otherwise it shows "6/10".
			String text = flowAdapter.hasLeadingPage() ? textBuffer.append(position).append('/')
					.append(count - 1).toString() : textBuffer.append(position + 1).append('/')
					.append(count).toString();
			float textW = textPaint.measureText(text);
            float x = getPaddingLeft() + (getWidth() - textW) / 2f;
            // Centres the text vertically, then lifts the baseline by 6dp plus one pixel.
            float y = (getHeight() - textPaint.getTextSize()) / 2f + textPaint.getTextSize() - DisplayUtil.dipToPx(6f) - 1;
            if (!BitmapUtil.isInvalid(getScaledBitmap(textW))) {
                // textPaint carries colorFilter only while the background is drawn, and the filter
                // is reset to null so the text itself is drawn without it.
                textPaint.setColorFilter(colorFilter);
                // The background is centred horizontally and placed 1dp below the top padding.
                canvas.drawBitmap(indicatorBitmap,
                        (getWidth() - indicatorBitmap.getWidth()) / 2,
                        getPaddingTop() + DisplayUtil.dipToPx(1f), textPaint);
                textPaint.setColorFilter(null);
            }
			canvas.drawText(text, x, y, textPaint);
		}
	}

	@Override
	public void onPageSelected(View view, int position) {
		this.position = position;
		invalidate();
	}

	public void setPosition(int position) {
		// Unlike onPageSelected this does not invalidate, so the new position appears only on the
		// next redraw.
		this.position = position;
	}

	@Override
	public void onFlowScrolled(int l, int t, int oldl, int oldt) {
		// do nothing here
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		final int count = flowAdapter != null ? flowAdapter.getCount() : 3;
		// Each of at most 6 dots takes 19dp, plus 3dp and padding, so 6 dots need 117dp plus
		// padding. AT_MOST caps this at the spec size; EXACTLY takes the spec size.
		final int visibleColumnCount = count > 6 ? 6 : count;
		if (specMode == MeasureSpec.AT_MOST) {
			result = getPaddingLeft() + getPaddingRight() + visibleColumnCount
					* (DisplayUtil.dipToPx(19) + 0) + DisplayUtil.dipToPx(3);
			result = Math.min(result, specSize);
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = getPaddingLeft() + getPaddingRight() + visibleColumnCount
					* (DisplayUtil.dipToPx(19) + 0) + DisplayUtil.dipToPx(3);
		}
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Anything but EXACTLY gets 30dp, even when an AT_MOST limit is smaller.
			result = DisplayUtil.dipToPx(30);
		}
		return result;
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	@Override
	public void setViewFlowAdapter(ViewFlowAdapter adapter) {
		this.flowAdapter = adapter;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Marks the view for re-measuring on the next layout pass.
		forceLayout();
	}

	public int getCount() {
		// Returns 0 without an adapter, whereas onDraw falls back to three dots in that case.
		return flowAdapter != null ? flowAdapter.getCount() : 0;
	}
	
	/**
	 * The background bitmap is rescaled only when the text width changes. It becomes the
	 * text width plus 12dp, keeping its height, so 40 px text at density 2 gives 64 px. Each
	 * rescale starts from the original drawable bitmap.
	 */
	private Bitmap getScaledBitmap(float width) {
        // The first call loads the unscaled drawable so that its height is available for the
        // rescale below.
        if (indicatorBitmap == null) {
            indicatorBitmap = ((BitmapDrawable) getContext()
                    .getResources().getDrawable(
                            R.drawable.chapter_indicator))
                    .getBitmap(); // 显示页数背景
        }
        
        if (scaleWidth != width) {
            scaleWidth = width;
            int w = ((int) width) + DisplayUtil.dipToPx(12);

            indicatorBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getContext()
                    .getResources().getDrawable(R.drawable.chapter_indicator)).getBitmap(), w,
                    indicatorBitmap.getHeight(), true);
        }
        
        return indicatorBitmap;
    }
}
