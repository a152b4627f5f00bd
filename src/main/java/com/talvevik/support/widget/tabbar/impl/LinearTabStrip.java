/*
 * LinearLayout in which each direct child view is one tab. addTab asks the tab's factory for a
 * view, attaches a click listener bound to that Tab, and inserts the view at the given index. Tab
 * count, lookup, removal and selection all work on child indexes, so positions shift whenever a
 * tab is added or removed.
 */
package com.talvevik.support.widget.tabbar.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talvevik.support.widget.compat.CompatLinearLayout;
import com.talvevik.support.widget.tabbar.Tab;
import com.talvevik.support.widget.tabbar.TabStrip;
import com.talvevik.support.widget.tabbar.TabViewFactory;

public class LinearTabStrip extends CompatLinearLayout implements TabStrip {

	public LinearTabStrip(final Context context) {
		super(context);
		initView();
	}

	public LinearTabStrip(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		initLayout();
		initBehavior();
	}

	private void initLayout() {

	}

	private void initBehavior() {

	}

	/**
	 * Every tab view is a direct child, so the child count is the tab count.
	 */
	public int getTabCount() {
		return getChildCount();
	}

	@Override
	public Tab prepareTab(final Tab tab) {
		// Tabs pass through unchanged; no preparation is done here.
		return tab;
	}

	@Override
	public void addTab(final Tab tab, final int position) {
		final View view = createTabView(tab);
		// A null tab, factory or view adds nothing, so later positions stay where they were.
		if (view != null) {
			addView(view, position);
		}
	}

	private View createTabView(final Tab tab) {
		View view = null;
		if (tab != null) {
			final TabViewFactory tabViewFactory = tab.getFactory();
			if (tabViewFactory != null) {
				view = tabViewFactory.createView(getContext(), tab.getData());
				if (view != null) {
					// The listener holds the Tab itself, not its index, so it still refers to the
					// right tab after positions shift.
					view.setOnClickListener(new TabClickListener(tab));
				}
			}
		}
		return view;
	}

	@Override
	public View removeTabAt(final int position) {
		final View view = getChildAt(position);
		removeView(view);
		// Returns the detached view, which is whatever getChildAt gave for that index.
		return view;
	}

	@Override
	public void setTabSelected(final int position) {
		// a cheap way to set the selected state of the children views
		final int tabCount = getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = getTabView(i);
			// With three tabs and position 1, only child 1 is selected. A position outside the
			// range deselects every child.
			child.setSelected(i == position);
		}
	}

	public View getTabView(final int position) {
		return getChildAt(position);
	}
}
