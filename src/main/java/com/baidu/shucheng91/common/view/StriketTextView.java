/*
 * Draws its own strike line over each StrikethroughSpan in the text after the normal drawing. For
 * every span, it measures the text before the span as one unbroken run to get a start x, and
 * measures the span itself for the length. It then walks the layout lines and picks the first line
 * whose end reaches the span's end. It moves the start x into that line by subtracting the widths
 * of the earlier lines, derives a y from the layout height, the line spacing, the line height and
 * the text size, and draws with strikePaint. The color, width and spacing setters update the
 * values this drawing reads.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;
import com.baidu.shucheng91.util.DisplayUtil;

/**
 * 带删除线的TextView
 * 
 * 
 * 主要方法：initPaint(),onDraw(),setLineSpacing(),setStriketLineColor(),setStrokeWidth()
 * 
 */
public class StriketTextView  extends TextView {
	
	private Paint strikePaint;
	/**
	 * This value and strokeWidth are copied into strikePaint when the view is built; later changes
	 * go through the setters.
	 */
	private int strikeColor = Color.RED;// 删除线颜色
	private int strokeWidth = 2;  //线条宽度
	private int lineSpacing;// 行间距
	
	public StriketTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public StriketTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public StriketTextView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		
		strikePaint = new Paint();
		strikePaint.setAntiAlias(true);
		strikePaint.setStyle(Paint.Style.STROKE);
		strikePaint.setColor(strikeColor);
		strikePaint.setStrokeWidth(strokeWidth);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Adds 3 pixels to each line's height for the y formula below.
		int lineHeight = getLineHeight() + 3;
		
        Layout layout = super.getLayout();
        int layoutHeight = layout.getHeight();

        int size =  (int) getTextSize();
        
		CharSequence t = getText();
		if(layout != null && !TextUtils.isEmpty(t)){
			if(t instanceof Spanned){
				Spanned s = (Spanned) t;
	    		StrikethroughSpan[] ss = s.getSpans(0, s.length(), StrikethroughSpan.class);
				if (ss!=null&&ss.length > 0) {  
					for (StrikethroughSpan oss : ss) {  
						int start = s.getSpanStart(oss);  
						int end = s.getSpanEnd(oss);
						//获取选中文字之前的宽度，作为起始点x
						int startX = (int)Layout.getDesiredWidth(t.subSequence(0, start), getPaint());
						//获取选中文字selected的宽度，作为横线长度
						int widthX = (int)Layout.getDesiredWidth(t.subSequence(start, end), getPaint());
						
                        int count  = layout.getLineCount();
                        int lineWidth = 0;
                        for (int i = 0; i < count; i++){
                        	// Lines that end before the span end only add to the width total. The
                        	// line is drawn only on the line where the span ends.
                        	if(layout.getLineEnd(i) < end){
                        		lineWidth += layout.getLineWidth(i);
                        	}else{
                        		// Makes the start x relative to the chosen line by taking off the
                        		// widths of the lines before it.
                        		if(startX > lineWidth){
                            		startX -= lineWidth;
                            	}
                            	// Worked example: with a layout height of 200, a spacing of 10 and
                            	// 4 lines, (200 - 40) / 4 = 40. With a line height of 53, i = 1
                            	// and a size of 30, lineY is 40 + 53 - 30 = 63, plus 3 dip
                            	// converted to pixels.
                            	int lineY = (layoutHeight - (lineSpacing * count)) / count + lineHeight * i - size + DisplayUtil.dipToPx(3);
                            	if(strikePaint != null){
									// The line falls 4 pixels from its left end to its right end.
									// Each line index pushes it down another 3 pixels, and the top
									// padding is added.
									canvas.drawLine(startX, lineY - 2 + (i + 1) * 3 + getPaddingTop(), startX+widthX, lineY + 2 + (i + 1) * 3 + getPaddingTop(), strikePaint);
                            	}
                        		break;
                        	}
                        	
                        }
					}  
				}
			}
		
			
		}
		
	}
	

	/**
	 * 行间距 
	 * @param add 行间距
	 */
	public void setLineSpacing(int add) {
		// Uses a multiplier of 1.0 so the extra spacing is exactly add, and keeps add for the
		// onDraw position formula.
		super.setLineSpacing(add, 1.0f);
		lineSpacing = add;
	}

	/**
	 * 设置颜色
	 * @param color 颜色值
	 */
	public void setStriketLineColor(int color) {
		strikeColor = color;		
		if (strikePaint != null) {
			strikePaint.setColor(color);
		}
	}
	
	/**
	 * 设置线条宽度
	 * @param size 线条宽度
	 */
	public void setStrokeWidth(int size) {
		strokeWidth = size;		
		if (strikePaint != null) {
			strikePaint.setStrokeWidth(size);
		}
	}
	
	
}
