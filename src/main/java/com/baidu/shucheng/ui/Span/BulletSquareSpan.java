/*
 * Leading-margin span that draws a filled square bullet beside the paragraph it covers and
 * reserves room for it. The margin is the bullet width (twice the radius) plus the indent. The
 * bullet is drawn only on the line where the span starts, in the custom color if one was given,
 * and the paint is restored afterwards. Parcel output holds the indent, the color flag and the
 * color.
 */
package com.baidu.shucheng.ui.Span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * 實現段落項目創建
 */
public class BulletSquareSpan implements ParcelableSpan, LeadingMarginSpan {
	/**
	 * 屬性
	 */
	private int bulletRadius = 3;
	private final int indent;
	private final boolean useCustomColor;
	private final int bulletColor;
    /**
     * Static, so it is shared by every instance.
     */
    private static Path bulletPath = null;


    /**
	 * 默認構造函數，使用默認間距且不設置顏色
	 */
	public BulletSquareSpan() {
		this.indent = 2;
		this.useCustomColor = false;
		this.bulletColor = 0;
	}

	/**
	 * 構造函數
	 * @param indent
	 * @param color
	 * @param diameter
	 */
	public BulletSquareSpan(int indent, int color, int diameter) {
		this.indent = indent;
		this.useCustomColor = true;
		this.bulletColor = color;
		// Integer division: a diameter of 7 gives radius 3, so the bullet is 6 pixels wide.
		bulletRadius = diameter / 2;
	}

	/**
	 * 子嗣需要重載的方法，描述其內容。
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * 重載實現控件的解析寫入，用於parcelableSpan的實現
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Order is indent, flag, color; a reader must read the same order. The radius is
		// not written.
		dest.writeInt(this.indent);
		dest.writeInt(this.useCustomColor ? 1 : 0);
		dest.writeInt(this.bulletColor);
	}

	public void writeToParcelInternal(Parcel dest, int flags) {
		writeToParcel(dest, flags);
	}

	public int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}

	/**
	 * 實現了leadingMarginSpan實現的獲取leadingMargin方法（offset）
	 */
	public int getLeadingMargin(boolean first) {
		// For the default span this is 3 * 2 + 2 = 8 pixels on every line, first or not.
		return bulletRadius * 2 + this.indent;
	}

	/**
	 * 重載實現了leadingMarginSpan實現的繪製leadingMargin方法，繪製方形項目符號。
	 */
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
			int baseline, int bottom, CharSequence text, int start, int end,
			boolean first, Layout layout) {
		// Only the line holding the span's first character gets a bullet; wrapped lines keep only
		// the margin.
		if (((Spanned) text).getSpanStart(this) == start) {
			Paint.Style style = p.getStyle();
			int oldcolor = 0;

			if (this.useCustomColor) {
				oldcolor = p.getColor();
				p.setColor(this.bulletColor);
			}

			p.setStyle(Paint.Style.FILL);
			// dir is 1 for left-to-right and -1 for right-to-left, so the square spans x to x + 2r
			// or x - 2r to x. It is centered on the line: top 0, bottom 20 and radius 3 give 7 to
			// 13.
			c.drawRect(x + (dir - 1)*bulletRadius, (top + bottom) / 2.0f - bulletRadius, x + (dir + 1)*bulletRadius, (top + bottom) / 2.0f + bulletRadius, p);
			if (this.useCustomColor) {
				// Color and style go back to their old values because the same Paint goes on to
				// draw the text.
				p.setColor(oldcolor);
			}
			p.setStyle(style);
		}
	}

	public int getSpanTypeId() {
	    /**
	     * 使用自定義的spanTypeId
	     */
		return 0x4bf;
	}
}
