/*
 * Shows text cut to a line limit and ends it with an ellipsis. setOriginalText keeps the full
 * text, and setMaxLines sets the limit; both clear a flag so the next onDraw checks the layout
 * once. When the layout has more lines than the limit, onDraw estimates a cut point and posts a
 * TruncateRunnable, which replaces the shown text with a shortened copy plus "…". When the layout
 * still fits, onDraw posts an EllipseCheckRunnable, which looks again after layout and, if the
 * text now runs over, clears the flag and redraws.
 */
package com.baidu.shucheng91.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 能在超出指定行数时自动截断的TextView（会出现省略符号"…"）
 */
@SuppressLint("DrawAllocation")
public class SmartTextView extends TextView {

	/**
	 * True once the current text and limit have been checked. While it is true, onDraw skips the
	 * check.
	 */
	private boolean ellipsized = false;
	private int     maxLines;
	/**
	 * The full text from setOriginalText. The runnables read it, and the truncated text they
	 * display never replaces it.
	 */
	CharSequence text;
	private EllipseListener ellipseListener;

	public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartTextView(Context context) {
		super(context);
	}

	public void setOriginalText(CharSequence text) {

		this.text = text;
		ellipsized = false;
		super.setText(text);
	}

	public void setOriginalText(int resId) {

		setOriginalText(getContext().getResources().getString(resId));
		// Only this overload also sets END ellipsizing on the base view.
		super.setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);

		this.maxLines = maxLines;
		ellipsized = false;
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);
	}

	public void setOnEllipseListener(EllipseListener ellipseListener) {
		this.ellipseListener = ellipseListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 每次加载文本只检测一次，避免重复检测.
		if (!ellipsized) {
			// The flag is set before checking, so the check runs once per draw cycle until
			// setMaxLines or setOriginalText clears it again.
			ellipsized = true;
			// 检测是否显示完整

			Layout layout = super.getLayout();
			// A limit of zero or less, including one never set, is treated as one line.
			int lines  = maxLines > 0 ? maxLines : 1;
			if (layout != null && layout.getLineCount() > lines) {

				// 最后一行加上省略号超出宽度时，按字号估算需要回退的字符数
				int ellipsisWidth = (int)(getPaint().measureText("\u2026") + 0.5);

				int viewWidth = layout.getWidth();
				int lineWidth = (int) (layout.getLineWidth(lines - 1) + 0.5);

				int lineEnd = layout.getLineEnd(lines - 1);
				// Worked example: with an ellipsis width of 20, a line width of 290 and a view
				// width of 300, the gap is 10. With a text size of 16, 10/16 gives 0 letters and
				// the remainder is not zero, so the code takes off one character.
				if (ellipsisWidth + lineWidth > viewWidth) {
					int gap = (ellipsisWidth + lineWidth - viewWidth);
					int gapLetter = (int)(gap / super.getTextSize());
					lineEnd -= (gap % super.getTextSize() != 0) ? (gapLetter + 1) : gapLetter;
				}

				// Posts only when the original text reaches past the cut point; TextUtils.isEmpty
				// also covers a null text.
				if (!TextUtils.isEmpty(text)  && text.length() > lineEnd - 1) {
					post(new TruncateRunnable(this, lineEnd));
				}

				if (ellipseListener != null) {
					// The listener runs on every detected overflow, even when no truncation is
					// posted.
					ellipseListener.onEllipse(this);
				}
			} else if (!TextUtils.isEmpty(text)) {
				post(new EllipseCheckRunnable(this));
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Cuts the original text before the given end and adds the ellipsis.
	 */
	static class TruncateRunnable implements Runnable {
		private final SmartTextView view;
		private final int lineEnd;

		TruncateRunnable(SmartTextView view, int lineEnd) {
			this.view = view;
			this.lineEnd = lineEnd;
		}

		@Override
		public void run() {
			// Drops one more character for the ellipsis and clamps into the text's range. For
			// example, lineEnd 39 gives end 38.
			int end = Math.max(0, Math.min(lineEnd - 1, view.text.length()));
			view.setText(view.text.subSequence(0, end) + "\u2026");
		}
	}

	/**
	 * Checks again once the text has been laid out: a text that now runs over the limit is
	 * drawn again, so onDraw cuts it.
	 */
	static class EllipseCheckRunnable implements Runnable {
		private final SmartTextView view;

		EllipseCheckRunnable(SmartTextView view) {
			this.view = view;
		}

		@Override
		public void run() {
			Layout layout = view.getLayout();
			int lines = view.maxLines > 0 ? view.maxLines : 1;
			if (layout != null && layout.getLineCount() > lines) {
				// Clearing the flag lets the next onDraw run the overflow check again.
				view.ellipsized = false;
				view.invalidate();
			}
		}
	}
}
