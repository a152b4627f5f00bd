/*
 * Lets a vertical scroll view leave horizontal or small drags to its children. It records where a
 * gesture went down, and on each move it only considers intercepting once the vertical travel
 * exceeds the paging slop and outweighs the horizontal travel; otherwise it returns false and the
 * events stay with the child.
 */
package com.baidu.shucheng91.bookshelf;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class BookShelfScrollView extends ScrollView {
	
	private float downX, downY;
	/**
	 * Set from the scaled paging slop in each constructor, so its pixel value depends on screen
	 * density.
	 */
	private int pagingTouchSlop;

	public BookShelfScrollView(Context context) {
		super(context);
		initTouchSlop(context);
	}

	public BookShelfScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop(context);
	}

	public BookShelfScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop(context);
	}

	private void initTouchSlop(Context context) {
		 pagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Masking strips the pointer-index bits, so the case labels compare against the plain
		// action code.
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float diffX = Math.abs(ev.getX() - downX);
			float diffY = Math.abs(ev.getY() - downY);
			// only intercept clearly vertical drags beyond the paging slop
			if (diffY <= pagingTouchSlop || diffY <= diffX) {
				return false;
			}
		}
		// Down events, other actions and moves that pass the test reach the normal scroll view
		// logic; for example, a move of 5 px across and 30 px down with a 16 px slop may be
		// intercepted.
		return super.onInterceptTouchEvent(ev);
	}

}
