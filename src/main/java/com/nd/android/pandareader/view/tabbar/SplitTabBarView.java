/*
 * Horizontal tab bar that builds one equal-width child per tab from each item's view factory,
 * draws a vertical divider after every child but the last, and records one selected index. setTabs
 * rebuilds all children and, if a selection was recorded earlier and still fits, replays it by
 * clicking that child so its click listener runs. The index survives view recreation through
 * SavedState, written in onSaveInstanceState and read in onRestoreInstanceState. Text and image
 * children get skin styling when created and again in setColorFilter.
 */
package com.nd.android.pandareader.view.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.tab.TabItem;
import com.nd.android.pandareader.common.tab.TabViewFactory;
import com.nd.android.pandareader.util.skin.ProviderRegistry;
import com.nd.android.pandareader.util.skin.Skinnable;

public class SplitTabBarView extends LinearLayout implements Skinnable{

	private Paint dividerPaint;
	private int dividerHeight;
	
	private int selectedTab;
	
	public SplitTabBarView(Context context){
		this(context, null);
	}
	
	public SplitTabBarView(Context context,AttributeSet attrs){
		super(context, attrs);
		// A LinearLayout with no background skips draw() unless this flag is cleared, and then the
		// dividers would never appear.
		super.setWillNotDraw(false);
		super.setOrientation(LinearLayout.HORIZONTAL);
		super.setGravity(Gravity.CENTER_VERTICAL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// -1 means no tab recorded; setTabs and onRestoreInstanceState both test for it.
		selectedTab = -1;
	}
	
	public void setDividerColor(int color){
		if (dividerPaint!=null){
			dividerPaint.setColor(color);
		}
	}
	
	public void setDividerHeight(int height){
		dividerHeight = height;
	}
	
	@Override
	public void draw(Canvas canvas){
		// Children are drawn first, so the dividers sit on top of them.
		super.draw(canvas);
		int count = getChildCount();
		// Stopping at count-1 leaves no divider after the last child; each line is drawn at its
		// child's right edge.
		for(int i=0;i<count-1;i++){
			View child = getChildAt(i);
			int y1 = getPaddingTop()+child.getPaddingTop();		
			// Centers a dividerHeight-long line in the bar's content height less the child's
			// vertical padding: height 100, no bar padding, child padding 10 and 10, dividerHeight
			// 20 gives y1 10, then (100-10-10-20)/2+10 = 40, so the line runs from 40 to 60.
			int y2 = (getHeight()-getPaddingTop()-getPaddingBottom()-child.getPaddingTop()-child.getPaddingBottom()-dividerHeight)/2+y1;
			y1 = y2;
			y2 = y1 + dividerHeight;
			canvas.drawLine(child.getRight(), y1, child.getRight(), y2, dividerPaint);
		}
	}
	
	public void setTabs(TabItem... tabs){
		this.removeAllViews();		
		if (tabs!=null){
			for (TabItem tabItem:tabs){
				View itemView = null;
				if (tabItem != null){
					TabViewFactory factory = tabItem.getViewFactory();
					if (factory != null){
						itemView = factory.createView(getContext());
						if (itemView!=null){
							itemView.setOnClickListener(new TabClickListener(this,tabItem));
							if (itemView instanceof TextView){
								// Text views and image views get different skin arguments;
								// children of other types are added unstyled.
								ProviderRegistry.getInstance().apply(itemView, 2, false);
							}else if (itemView instanceof ImageView){
								ProviderRegistry.getInstance().apply(itemView, 16, false);
							}
						}
					}				
				}				
				
				// Width 0 with weight 1 shares the width equally; null items and factories that
				// return null add no child, so child indices can differ from positions in tabs.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1);
				if (itemView != null){
					addView(itemView, lp);
				}
			}
			// Clicking the recorded child runs its listener; an index past the new children is
			// ignored, and null tabs leave the bar empty with nothing clicked.
			if (selectedTab != -1 && selectedTab < this.getChildCount()){
				this.getChildAt(selectedTab).performClick(); 
			}
		}		
	}
	
	public void setTabSelected(int tabIndex){
		// The index is stored even when no child matches it, in which case every child ends up
		// unselected.
		selectedTab = tabIndex;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setSelected(i==tabIndex);
        }
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		int count = getChildCount();
		for (int i=0;i<count;i++){
			View view = getChildAt(i);
			if (view instanceof TextView){
				ProviderRegistry.getInstance().apply(view, 2, false);
			}else if (view instanceof ImageView){
				ProviderRegistry.getInstance().apply(view, 16, false);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable supers = super.onSaveInstanceState();
		SavedState savedState = new SavedState(supers);
		savedState.selectedIndex = selectedTab;
		return savedState; 
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the state came from onSaveInstanceState; a saved -1 leaves the current selection
		// unchanged.
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		if (savedState.selectedIndex != -1){
			selectedTab = savedState.selectedIndex;
		}
	}

}
