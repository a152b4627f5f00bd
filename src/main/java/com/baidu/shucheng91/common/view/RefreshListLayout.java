/*
 * Puts a ListView inside RefreshGroup's header-refresh handling and exposes a narrower list API.
 * The constructor sets the group's mode to 3, registers itself as the header refresh listener, and
 * builds a ListView with a loading footer. Header refresh callbacks are relayed to a
 * RefreshListListener, and scroll events go through ListScrollListener to an optional external
 * listener. Views given to addHeaderView are recorded as ListEntry items and reach the list
 * through the HeaderFooterAdapter that setAdapter builds. The inherited mode and listener methods
 * throw, so callers use disableHeaderRefresh, finishHeaderRefresh and isHeaderRefreshing instead.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.view.adapter.HeaderFooterAdapter;
import com.baidu.shucheng91.view.adapter.ListEntry;

import java.util.ArrayList;

/**
 * 列表刷新视图
 */
public class RefreshListLayout extends RefreshLayout implements HeaderRefreshListener {

	/* 控制器 */
	private ListView listView; // 列表
	private View footerView; // 底部

	/* 监听器 */
	AbsListView.OnScrollListener externalScrollListener; // 外部滚动事件监听器
	/**
	 * Receives onRefresh and onRefreshProgress relayed from the group's header callbacks. While it
	 * is null, they are dropped.
	 */
	RefreshListListener refreshListener; // 刷新事件监听器
	/**
	 * Installed on the ListView once. setOnExternalScrollListener can then change the real target
	 * at any time without touching the ListView.
	 */
	private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this); // 内部滚动事件监听器

	/* 适配器 */
	private ListAdapter adapter; // 列表适配器

	/* 列表缓存 */
	private ArrayList<ListEntry> headerViews; // 头部视图
	private ArrayList<ListEntry> footerViews; // 底部视图

	public RefreshListLayout(Context context) {
		this(context, null);
	}

	public RefreshListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// These go through super because this class overrides setMode and
		// setOnHeaderViewRefreshListener to throw.
		super.setMode(3);
		super.setOnHeaderViewRefreshListener(this);

		// The entry lists are created first, so setAdapter always passes real lists to
		// HeaderFooterAdapter.
		initLists();
		initViews();
	}

	/**
	 * 初始化列表
	 */
	private void initLists() {
		headerViews = new ArrayList<ListEntry>();
		footerViews = new ArrayList<ListEntry>();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The footer is inflated first because initListView attaches it to the ListView.
		initFooterView();
		initListView();
	}

	/**
	 * 初始化：脚部视图
	 */
	private void initFooterView() {
		footerView = View.inflate(getContext(),
				R.layout.list_loading_refresh, null);
	}

	/**
	 * 初始化：列表视图
	 */
	private void initListView() {
		listView = new ListView(getContext());
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFooterDividersEnabled(true);
		listView.setHeaderDividersEnabled(true);

		// This loading footer goes straight onto the ListView. Views passed to addHeaderView are
		// only recorded in headerViews.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(scrollListener);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(listView, lp);
	}

	 public void setDivider(Drawable divider) {
		if (null != listView) {
			listView.setDivider(divider);
		}
	 }

	public void setDividerHeight(int height) {
		if (null != listView) {
			listView.setDividerHeight(height);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		if (null != listView) {
			listView.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * 设置刷新内容事件监听器
	 *
	 * @param refreshListener
	 */
	public void setOnRefreshListListener(RefreshListListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 设置外部滚动事件监听器
	 * 
	 * @param externalScrollListener
	 */
	public void setOnExternalScrollListener(AbsListView.OnScrollListener externalScrollListener) {
		this.externalScrollListener = externalScrollListener;
	}

	@Override
	public void onHeaderViewRefresh() {
		if (null != refreshListener) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onHeaderViewRefreshProgress(int viewMode) {
		if (null != refreshListener) {
			refreshListener.onRefreshProgress(viewMode);
		}
	}

	/**
	 * Same as adding a selectable header with no data.
	 */
	public void addHeaderView(View header) {
		addHeaderView(header, null, true);
	}

	/**
	 * The ListView itself is not touched. The entry reaches the list through the
	 * HeaderFooterAdapter that setAdapter builds from headerViews.
	 */
	public void addHeaderView(View header, Object data, boolean isSelectable) {
		addToList(header, data, isSelectable, headerViews);
	}

	/**
	 * Checks only the recorded footerViews entries, not the loading footer added in initListView.
	 */
	public boolean isFooterView(View view) {
		return containsInList(view, footerViews);
	}

	/**
	 * Removes the first entry that matches by identity. The loading footer is taken off with
	 * removeFooter instead.
	 */
	public void removeFooterView(View view) {
		removeFromList(view, footerViews);
	}

	/**
	 * 添加列表实体记录到指定列表
	 * 
	 * @param view
	 * @param data
	 * @param isSelectable
	 * @param list
	 */
	private void addToList(View view, Object data, boolean isSelectable,
			ArrayList<ListEntry> list) {

		// Duplicates are allowed: adding the same view twice records two entries.
		if (null != list) {
			ListEntry entry = new ListEntry(view, data, isSelectable);
			list.add(entry);

			// Force update!
			invalidate();
		}
	}

	/**
	 * 从列表中删除指定视图的实体记录
	 * 
	 * @param view
	 * @param list
	 */
	private void removeFromList(View view, ArrayList<ListEntry> list) {
		if (null != list) {
			// Views are compared by reference. The loop breaks right after the removal, so it
			// never reads indices past the shortened list.
			for (int index = 0, size = list.size(); index < size; index++) {
				if (list.get(index).view == view) {
					list.remove(index);

					// Force update!
					invalidate();
					break;
				}
			}
		}
	}

	/**
	 * 指定列表是否包含指定视图的实体记录
	 * 
	 * @param view
	 * @param list
	 * @return
	 * <ul>
	 * <li> true: 列表中包含指定实体记录</li>
	 * <li> false: 列表中不包含</li>
	 * </ul>
	 */
	private boolean containsInList(View view, ArrayList<ListEntry> list) {
		boolean isInList = false;

		// A null or empty list gives false without iterating.
		if (null != list && list.size() > 0) {
			for (int index = 0, size = list.size(); index < size; index++) {
				if (list.get(index).view == view) {
					isInList = true;
					break;
				}
			}
		}

		return isInList;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * getAdapter returns this wrapper, not the adapter passed in. Passing null clears the
	 * ListView's adapter. Without a ListView, the call does nothing.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (null != listView) {
			if (null != adapter) {
				this.adapter = new HeaderFooterAdapter(adapter, headerViews,
						footerViews);
			} else {
				this.adapter = null;
			}

			listView.setAdapter(this.adapter);
		}
	}

	public boolean hasFooterView() {
		// Relies on the ListView's own footer count. In this class, only the loading footer from
		// initListView is added with addFooterView.
		return (null != listView) && (0 != listView.getFooterViewsCount())
				&& (null != footerView);
	}

	public void removeFooter() {
		if (null != listView && 0 != listView.getFooterViewsCount()
				&& null != footerView) {

			// Afterwards hasFooterView returns false, and nothing in this class adds the footer
			// back.
			listView.removeFooterView(footerView);
		}
	}

	public void disableHeaderRefresh() {
		// Goes through super because this class's setMode throws. Nothing here sets mode 3 again
		// afterwards.
		super.setMode(0);
	}

	public void finishHeaderRefresh() {
		// The inherited method is called through super, since the override below throws.
		super.doHeaderViewRefreshComplete();
	}

	public boolean isHeaderRefreshing() {
		return super.isHeaderViewRefresh();
	}

	/*
	 * 禁用方法
	 */

	@Override
	public void setMode(int mode) {
		// Throws so the mode can change only through the constructor and disableHeaderRefresh,
		// which call the inherited version via super.
		throw new UnsupportedOperationException(
				"Required method setMode was deprecated.");
	}

	@Deprecated
	@Override
	public void doHeaderViewRefreshComplete() {
		throw new UnsupportedOperationException(
				"Required method doHeaderViewRefreshComplete was deprecated.");
	}

	@Deprecated
	@Override
	public boolean isHeaderViewRefresh() {
		throw new UnsupportedOperationException(
				"Required method isHeaderViewRefresh was deprecated.");
	}

	@Deprecated
	@Override
	public void setOnHeaderViewRefreshListener(HeaderRefreshListener l) {
		// The constructor already registered this layout as the header listener. Callers register
		// with setOnRefreshListListener instead.
		throw new UnsupportedOperationException(
				"Required method setOnHeaderViewRefreshListener was deprecated.");
	}

	@Deprecated
	@Override
	public void setOnFooterViewRefreshListener(HeaderRefreshListener l) {
		// Also throws, so no footer refresh listener can be registered on this layout.
		throw new UnsupportedOperationException(
				"Required method setOnFooterViewRefreshListener was deprecated.");
	}

	/**
	 * Passes the list's scrolling on to the external listener.
	 */
	static class ListScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Keeps the layout rather than the listener, so each event reads externalScrollListener at
		 * the moment it arrives.
		 */
		private final RefreshListLayout layout;

		ListScrollListener(RefreshListLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With no external listener set, scroll events are discarded.
			if (layout.externalScrollListener != null) {
				layout.externalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (layout.externalScrollListener != null) {
				layout.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
