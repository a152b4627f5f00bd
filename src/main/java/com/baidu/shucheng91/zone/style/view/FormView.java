/*
 * Base for form views, driven in a fixed order. bind stores the data and args, calls onPrepare,
 * then refresh(true), which runs onBind and onDisplay and resets updateMode to NONE and
 * insertPosition to END. Subclasses override these hooks. The list changers only edit the held
 * FormEntity and record the mode, insert position and remove count. They do not redraw, so a
 * forced refresh must follow for onDisplay to read those fields. Clicks are wrapped in
 * FormClickListener, and onReset walks the child tree so nested form views reset as well.
 */
package com.baidu.shucheng91.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.shucheng91.common.view.PagerLayout;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.zone.style.StyleDataListener;
import com.baidu.shucheng91.zone.style.StyleHelper;

import java.util.ArrayList;

/**
 * Base view for one form. It holds the bound data and changes its item list in place through
 * append, set, shove and remove. Each call records updateMode for the next display.
 */
public abstract class FormView extends SuperStyleView {

	protected int tabIndex;

	protected int curTabIndex;

	private boolean dataBound;

	private View itemListView;

	/**
	 * Read by onDisplay and reset to NONE after each forced refresh.
	 */
	protected RefreshMode updateMode = RefreshMode.NONE;

	/**
	 * Only append changes this. FRIST marks items added at the front, and it goes back to END
	 * after display.
	 */
	protected LoadState insertPosition = LoadState.END;

	/**
	 * Count from the last remove call, used by removeChildren(ViewGroup).
	 */
	protected int removeCount;

	private Object data;

	/**
	 * Result of isSameData at the last bind.
	 */
	protected boolean sameData;

	private Bundle args;

	/**
	 * Package-level so StyleView code can set it directly. getStyleLayout and isStyleViewReady
	 * depend on it.
	 */
	StyleView styleView;

	public FormView(Context context) {
		this(context, null);
	}

	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState(context);
		initViews(context);
	}

	public Activity getActivity() {

		Context context = getContext();
		if (context != null && context instanceof Activity) {
			return (Activity) context;
		}

		return null;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public abstract Enum<?> getType();

	public void setCurTabIndex(int curTabIndex) {
		this.curTabIndex = curTabIndex;
	}

	public <E> void bind(E data, Bundle args) {

		sameData = isSameData(data);

		// Fast path: for the same data, when the style view is not first, this view already has
		// children and height, and it is not paging, only onDisplay runs. onPrepare and onBind are
		// skipped. The new args go to onDisplay but are not stored, so getArgInt still reads the
		// old ones.
		if (sameData && !isStyleViewReady() && (getChildCount() > 0)
				&& (getHeight() > 0) && !isPaging()) {
			onDisplay(data, args);
			requestLayout();

			updateMode = RefreshMode.NONE;
			insertPosition = LoadState.END;
			return;
		}

		this.data = data;
		this.args = args;

		onPrepare();

		refresh(true);
	}

	public void refresh(boolean force) {

		// A non-forced refresh only asks for layout. A forced one with no data returns before
		// updateMode is reset.
		if (force) {
			if (this.data == null) {
				return;
			}

			// The flag is cleared just before it is checked, so onBind runs on every forced
			// refresh.
			this.dataBound = false;

			if (!this.dataBound) {
				onBind(data, args);
				this.dataBound = true;
			}

			onDisplay(data, args);

			updateMode = RefreshMode.NONE;
			insertPosition = LoadState.END;
		} else {
			super.requestLayout();
		}
	}

	protected void setItemLayoutParams(FrameLayout.LayoutParams params) {
		if (itemListView != null && params != null) {
			itemListView.setLayoutParams(params);
		}
	}

	protected <E> void onBind(E data, Bundle args) {
	}

	public <E> void onDisplay(E data, Bundle args) {
	}

	protected final void setItemListView(View itemListView,
			FrameLayout.LayoutParams params) {

		this.itemListView = itemListView;

		// Existing children are always cleared, even when the new view is null. A view that
		// already has a parent, or comes without params, is stored but not attached.
		removeAllViews();

		if (itemListView != null) {
			if (itemListView.getParent() == null) {
				if (params != null) {
					// A plain FrameLayout that is not a PagerLayout is handed to
					// TabTextHelper.moveChildren instead of being added itself.
					if (itemListView instanceof FrameLayout && !(itemListView instanceof PagerLayout)) {
						TabTextHelper.moveChildren(this, (FrameLayout) itemListView);
					} else {
						addView(itemListView, params);
					}
				}
			}
		}
	}

	public View getItemListView() {
		return itemListView;
	}

	public void append(FormEntity data, LoadState position) {
		append(data, position, false);
	}

	/**
	 * updateInfo first copies the new form's fields onto the held form through cloneFieldsTo. With
	 * held [a,b] and new [c], FRIST gives [c,a,b] and any other position gives [a,b,c]. Mode and
	 * position are recorded even when nothing is merged.
	 */
	public void append(FormEntity data, LoadState position, boolean updateInfo) {

		updateMode = RefreshMode.APPEND;

		insertPosition = position;

		if (data != null && this.data != null) {
			if (data instanceof FormEntity && this.data instanceof FormEntity) {
				FormEntity parent = (FormEntity) this.data;
				if (updateInfo) {
					data.cloneFieldsTo(parent, false);
				}
				if (parent.dataItemList == null) {
					parent.dataItemList = new ArrayList<StyleForm>();
				}
				if (data.dataItemList != null && !data.dataItemList.isEmpty()) {
					if (position == LoadState.FRIST) {
						parent.dataItemList.addAll(0, data.dataItemList);
					} else {
						parent.dataItemList.addAll(data.dataItemList);
					}
				}
			}
		}
	}

	/**
	 * Replaces the held items with the new ones. A null argument empties the held list.
	 */
	public void set(FormEntity data) {

		updateMode = RefreshMode.SET;

		if (data != null && this.data != null) {
			if (data instanceof FormEntity && this.data instanceof FormEntity) {
				FormEntity parent = (FormEntity) this.data;
				if (parent.dataItemList == null) {
					parent.dataItemList = new ArrayList<StyleForm>();
				} else {
					parent.dataItemList.clear();
				}
				if (data.dataItemList != null && !data.dataItemList.isEmpty()) {
					parent.dataItemList.addAll(data.dataItemList);
				}
			}
		} else if (data == null && this.data != null) {
			FormEntity parent = (FormEntity) this.data;
			if (parent.dataItemList != null) {
				parent.dataItemList.clear();
			}
		}
	}

	/**
	 * Drops as many items from the front as the new batch holds, then appends the batch, so a full
	 * list keeps its length. For example, [a,b,c] shoved with [d,e] becomes [c,d,e]. An empty
	 * batch changes nothing but still sets SHOVE.
	 */
	public void shove(FormEntity data) {

		updateMode = RefreshMode.SHOVE;

		if (data != null && this.data != null) {
			if (data instanceof FormEntity && this.data instanceof FormEntity) {
				if (data.dataItemList == null || data.dataItemList.isEmpty()) {
					return;
				}
				FormEntity parent = (FormEntity) this.data;
				if (parent.dataItemList == null) {
					parent.dataItemList = new ArrayList<StyleForm>();
				} else {
					int NUM = data.dataItemList.size();
					for (int i = 0; i < NUM; i++) {
						if (parent.dataItemList.isEmpty()) {
							break;
						}
						parent.dataItemList.remove(0);
					}
				}
				parent.dataItemList.addAll(data.dataItemList);
			}
		} else if (data == null && this.data != null) {
			FormEntity parent = (FormEntity) this.data;
			if (parent.dataItemList != null) {
				parent.dataItemList.clear();
			}
		}
	}

	/**
	 * Removes from the front and stops once the list is empty, so 5 on [a,b] leaves []. A count of
	 * 0 or less records the mode and count but changes no items.
	 */
	public void remove(int count) {

		updateMode = RefreshMode.REMOVE;

		this.removeCount = count;

		if (this.data != null && count > 0) {
			if (this.data instanceof FormEntity) {
				FormEntity parent = (FormEntity) this.data;
				if (parent.dataItemList == null) {
					parent.dataItemList = new ArrayList<StyleForm>();
				} else {
					for (int i = 0; i < count; i++) {
						if (parent.dataItemList.isEmpty()) {
							break;
						}
						parent.dataItemList.remove(0);
					}
				}
			}
		}
	}

	public Object get() {
		return this.data;
	}

	public void removeChildren(ViewGroup parent) {
		removeChildren(parent, removeCount);
	}

	/**
	 * Sets the visibility of the view with id resId inside the child at position. A resId of 0 or
	 * less, or no child there, does nothing.
	 */
	public void setChildViewDriver(ViewGroup parent, int position, int resId, int driverVisibility) {
		if (parent == null || resId <= 0) {
			return;
		}
		View item = parent.getChildAt(position);
		if (item != null) {
			View driver = item.findViewById(resId);
			driver.setVisibility(driverVisibility);
		}
	}

	public void removeChildren(ViewGroup parent, int count) {
		if (parent == null || count <= 0) {
			return;
		}
		int childCount = parent.getChildCount();

		// At most the current child count is removed from index 0. For example, 5 on 3 children
		// removes 3.
		int NUM = Math.min(childCount, count);

		if (NUM <= 0) {
			return;
		}

		int i = 0;
		while (i < NUM) {
			parent.removeViewAt(0);
			i++;
		}
	}

	/**
	 * In APPEND mode this is the list's whole child count, not only the newly added children. In
	 * any other mode it is 0.
	 */
	public int getAppendedCount(ViewGroup listView) {
		int count = 0;
		if (listView != null && updateMode == RefreshMode.APPEND) {
			count = listView.getChildCount();
		}
		return count;
	}

	public StyleLayout getStyleLayout() {
		return styleView != null ? styleView.getStyleLayout() : null;
	}

	public boolean hasLayout() {
		StyleLayout styleLayout = getStyleLayout();
		return styleLayout != null && styleLayout.isLoadingShown();
	}

	public void reloadLayout() {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.hideLoading();
		}
	}

	protected int getArgInt(String name, int defaultValue) {
		return args != null ? args.getInt(name, defaultValue) : defaultValue;
	}

	@Override
	public View findViewAt(int x, int y) {
		// Hit testing covers only the item list view, not other children.
		return findHitChild(itemListView, x, y);
	}

	@Override
	public void setOnStyleClickListener(OnStyleClickListener listener) {
		this.styleClickListener = listener;
	}

	@Override
	public View bindClick(View view, FormStyle style,
			StyleForm form) {

		return bindItemView(view, style, form, null);
	}

	protected View bindItemView(View view, FormStyle style,
			StyleForm form, Bundle args) {

		return bindItemView(view, style, form, args, null);
	}

	protected View bindItemView(View view, FormStyle style,
			StyleForm form, Bundle args, View.OnClickListener listener) {

		// Each bind replaces any click listener already on the view.
		if (view != null) {
			view.setOnClickListener(new FormClickListener(this, view, style,
					form, args, listener));
		}

		return view;
	}

	protected View bindItemView(View view, FormStyle style,
			StyleForm form, Bundle args,
			View.OnClickListener listener, boolean active) {

		if (view != null) {
			view.setOnClickListener(new FormClickListener(this, view, style,
					form, args, listener, active));
		}

		return view;
	}

	public void performClick(View view,
			FormStyle style, StyleForm form) {

		performClick(view, style, form, null, null);
	}

	protected void performClick(View view,
			FormStyle style, StyleForm form, Bundle args,
			View.OnClickListener listener) {

		// Runs the same handling as a tap, with active true, without touching the view's own
		// listener.
		new FormClickListener(this, view, style, form, args,
				listener, true).onClick(view);
	}

	protected boolean isPaging() {
		return false;
	}

	public <E> boolean isSameData(E data) {
		// Data counts as the same when both are null, the same object, or equal by equals.
		return (data == null && this.data == null) || (this.data == data)
				|| (this.data != null && data != null && this.data.equals(data));
	}

	public boolean isStyleViewReady() {
		return styleView != null && styleView.isStyleViewFirst();
	}

	public boolean isMockType(MockType mockType) {

		// Compared with ==, so no data and no mock type match each other.
		MockType dataMockType = StyleHelper.getMockType(data);

		return dataMockType == mockType;
	}

	@Override
	protected boolean isLastPosition(int position, int count) {
		return position == count - 1;
	}

	public void onPrepare() {
	}

	@Override
	public void onReset() {

		super.onReset();

		// Starts at this view as the root, which refreshTree skips so its own onReset is not
		// re-entered.
		refreshTree(this, true);
	}

	// resets every nested FormView below the given view
	private void refreshTree(View child, boolean root) {

		if (child != null) {

			// Descent stops at each nested FormView. Its own onReset walks further down, so every
			// nested form view is reset once.
			if (child instanceof FormView && !root) {

				((FormView) child).onReset();

			} else if (child instanceof ViewGroup) {

				int childCount = ((ViewGroup) child).getChildCount();

				for (int i = 0; i < childCount; i++) {

					View c = ((ViewGroup) child).getChildAt(i);

					refreshTree(c, false);
				}
			}
		}
	}

	private void initState(Context context) {
	}

	private void initViews(Context context) {
	}

	public StyleView getStyleView() {
		return styleView;
	}

	public void setStyleView(StyleView styleView) {
		this.styleView = styleView;
	}

	public StyleClickHandler styleLayoutMoreListener;

	public void setOnStyleLayoutMoreListener(StyleClickHandler moreListener) {
		this.styleLayoutMoreListener = moreListener;
	}

	public StyleDataListener styleViewMoreListener;

	public void setOnStyleViewMoreListener(StyleDataListener listener) {
		this.styleViewMoreListener = listener;
	}

	@Override
	public String toString() {
		// Shows the bound data's text when data is present.
		return data != null ? data.toString() : super.toString();
	}
}
