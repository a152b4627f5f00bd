/*
 * Row of dot indicators for a ViewPager: updateDots rebuilds one dot per adapter page with a
 * fixed-width spacer between neighbours, and the selected dot tracks the current page.
 * setViewPager installs the strip's own page-change listener on the pager and builds the dots;
 * setCurrentItem moves the pager and marks the dot directly. A listener passed to
 * setOnPageChangeListener is only kept in a package-visible field.
 */
package com.nd.android.pandareader.zone.checkin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.util.DisplayUtils;
import com.nd.android.pandareader.util.skin.ProviderRegistry;
import com.nd.android.pandareader.util.skin.Skinnable;

import android.support.v4.view.ViewPager;

public class CheckinPagerStrip extends LinearLayout implements Skinnable {

	private ViewPager viewPager;
	ViewPager.OnPageChangeListener userPageListener;
	private ViewPager.OnPageChangeListener dotPageListener = new DotPageListener(this);
	
	public CheckinPagerStrip(Context context) {
		super(context);
	}
	
	public CheckinPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (viewPager != null){
			// This replaces any page-change listener already set on the pager.
			viewPager.setOnPageChangeListener(this.dotPageListener);	
			updateDots();
		}		
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.userPageListener = listener;
	}
	
	public final void updateDots() {
		this.removeAllViews();
		// Without a pager or adapter the strip is left empty.
		if (viewPager==null||viewPager.getAdapter()==null){
			return;
		}
		LayoutParams dp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams sp = new LayoutParams(DisplayUtils.dimenToPx(R.dimen.pager_strip_spacing), LayoutParams.WRAP_CONTENT);
		int pageCount = viewPager.getAdapter().getCount();
		for (int i=0;i<pageCount;i++){
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.pager_strip_selector);
			ProviderRegistry.getInstance().apply(dot, 16, false);
			this.addView(dot, dp);
			// Example: 3 pages give dot, spacer, dot, spacer, dot, five children with dots at 0, 2
			// and 4.
			if (i!=pageCount-1){
				View spacing = new LinearLayout(getContext());
				this.addView(spacing,sp);
			}
		}
	}
	
	public void setCurrentItem(int item) {
		if (this.viewPager!=null){
			viewPager.setCurrentItem(item);
		}
		setSelectedDot(item);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		int count = getChildCount();
		for (int i=0;i<count;i++){
			View child = getChildAt(i);
			if (isDot(child)){
				ProviderRegistry.getInstance().apply(child, 16, false);				
			}
		}		
	}

	/**
	 * Lets other classes in the package move the selection without moving the pager.
	 */
	static void selectDot(CheckinPagerStrip strip, int selectedPage) {
		strip.setSelectedDot(selectedPage);
	}

	private void setSelectedDot(int selectedPage) {
		// dots and spacers alternate, so a page's dot sits at twice its index
		int selectedIndex = selectedPage*2;
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			// isDot skips the spacers; a page past the last dot leaves every dot unselected.
			if (isDot(child)){
				child.setSelected(i==selectedIndex);
			}
		}
	}
	
	private static boolean isDot(View view) {
		return view!=null && view instanceof ImageView;
	}
}
