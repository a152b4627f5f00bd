/*
 * Draws a chapter row: a number TextView on the left and a title TextView placed to its right,
 * laid out for use in a list. Only the ChapterInfo constructor builds the two children, so
 * setChapterIndex, setColor, setText and setTextSize need a view made by it. Given a ChapterInfo,
 * the row is filled from its index and name; given null, it stays empty until the setters are
 * called.
 */
package com.baidu.shucheng91.browser.iconifiedText;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.content.AttrUtils;
import com.baidu.shucheng91.util.Utils;

/**
 * 图片文本项视图
 */
public class IconifiedTextView_list extends RelativeLayout {

	private TextView titleView;
	private TextView chapterNumberView;

	public IconifiedTextView_list(Context context) {
		super(context);
	}


	public void setChapterIndex(int chapterIndex) {
		// Shows the number followed by a dot; for example, 3 becomes "3.".
		this.chapterNumberView.setText(chapterIndex+".");
	}

	public void setColor(int color) {
		
		this.chapterNumberView.setTextColor(color);
		this.titleView.setTextColor(color);
	}

	public void setText(String title) {
		this.titleView.setText(title);
	}

	public void setTextSize(int size) {
		this.titleView.setTextSize(size);
	}

	public IconifiedTextView_list(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconifiedTextView_list(Context context, ChapterInfo item) {
		super(context);
    	Resources r = getResources();
    	r.getDimensionPixelSize(R.dimen.chapter_row_height);
    	int mDividerLeftRightPadding = r.getDimensionPixelSize(R.dimen.chapter_row_padding);
    	int padding = Utils.dipToPx(18.0f);
		setPadding(mDividerLeftRightPadding, 0, 0, 0);

    	this.chapterNumberView = new TextView(context);
    	// This id links the title's RIGHT_OF rule to the number view.
    	chapterNumberView.setId(9014);
    	if(item != null){
    		// ChapterInfo indexes are shown one higher, so index 0 reads "1.".
    		this.setChapterIndex(item.getIndex() + 1);
    	}
    	

    	chapterNumberView.setTextSize(14.0F);
    	
    	chapterNumberView.setTextColor(AttrUtils
        		.getThemeColor(context.getTheme(), R.attr.chapter_number_color));

    	chapterNumberView.setMaxLines(1);
    	chapterNumberView.setGravity(Gravity.CENTER_VERTICAL);
    	chapterNumberView.setIncludeFontPadding(false);
    	
    	LayoutParams part2Params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	part2Params.addRule(ALIGN_PARENT_LEFT);
    	// Both children get the same 18dp top padding; the title also gets it at the bottom, and
    	// gets the row padding on its right.
    	chapterNumberView.setPadding(0, padding, 0, 0);
    	addView(chapterNumberView, part2Params);
    	
    	this.titleView = new TextView(context);
    	if(item != null){
    		titleView.setText(item.getChapterName());
    	}
    	
    	titleView.setTextSize(14.0F);
    	titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	titleView.setPadding(0, padding, mDividerLeftRightPadding, padding);
    	titleView.setGravity(Gravity.CENTER_VERTICAL);
    	titleView.setMaxLines(2);
    	// This END setting replaces the MARQUEE set above, so a title longer than two lines ends
    	// in an ellipsis.
    	titleView.setEllipsize(TextUtils.TruncateAt.END);
    	titleView.setIncludeFontPadding(false);
    	    	
    	LayoutParams part3Params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		part3Params.addRule(CENTER_VERTICAL);
		part3Params.addRule(RelativeLayout.RIGHT_OF, 9014); 
    	
    	addView(titleView, part3Params);
    	
    	// AbsListView parameters let the row sit directly in a ListView at full width.
    	this.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setColor(ColorStateList fgColor) {
		// Unlike setColor(int), this colours only the title.
		titleView.setTextColor(fgColor);
	}

	public void onRecycle(){
		
	}

	public void onDetach() {
	}

}
