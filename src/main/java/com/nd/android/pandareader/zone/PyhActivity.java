/*
 * Shows a row of channel tabs above a pager that cannot be swiped, with a title bar, a loading
 * overlay and an error overlay. onCreate builds the overlays, then loadData either hands the URL
 * to NdActionDispatcher with a LoadCallback or parses it and calls buildTabs at once. buildTabs
 * reads cached form data and filters its button items through loadTabs, which keeps per-channel
 * choices in the "PYH_TAB" preferences. It then builds the tab strip, the add button and one empty
 * pager slot per tab. reload runs clearState before loadData, and onResume selects the tab whose
 * resId matches selectedUrl.
 */
package com.nd.android.pandareader.zone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.R;
import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.common.ScreenInfo;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.baidu.shucheng91.common.image.NetRequest.ResponseInfo;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.view.TabChangeListener;
import com.baidu.shucheng91.common.view.TabClickAgainListener;
import com.baidu.shucheng91.common.view.TabItem;
import com.baidu.shucheng91.common.view.TabGroup;
import com.baidu.shucheng.ui.main.MainActivity;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.util.skin.SkinManager;
import com.nd.android.pandareader.zone.channel.ChannelItem;
import com.nd.android.pandareader.zone.channel.ChannelPrefs;
import com.nd.android.pandareader.zone.channel.FormCache;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.StyleConfig;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.url.NdActionUrlParser;
import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdStyleFormData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nd.android.support.v4.view.ViewPager;

/**
 * Implementing PullCallback lets a finished request hide the loading overlay in onPulled, or show
 * the error view in onError.
 */
public class PyhActivity extends BaseStyleActivity implements OnClickListener, PullCallback {

	private TextView titleText;
	private ImageButton backButton;
	private LinearLayout titleBar;
	private String url;
	
	private LinearLayout tabContainer;
	private TabPagerAdapter pagerAdapter;
	ViewPager contentPager;
	ImageView addButton;
	TabGroup tabGroup;
	HorizontalScrollView scrollView;
	FrameLayout rootLayout;
	/**
	 * Height of the tab row: tabBarHeight minus 2dp without a title bar, or minus 3dp with one
	 * (set in onCreate).
	 */
	int rowHeight;
	
	private Map styleMap;
	/**
	 * One TabPageView per tab index, null where no page has been made; createPageView creates it
	 * with one null per tab.
	 */
	List pageViews;
	/**
	 * ChannelItems shown as tabs, sorted in buildTabs; a position here is the same tab index used
	 * by tabGroup, viewList and pageViews.
	 */
	ArrayList tabItems = new ArrayList();
	/**
	 * Pager slots handed to TabPagerAdapter, filled with one null per tab by setupPager.
	 */
	List viewList;

	private LinearLayout loadingLayout;
	private ImageView loadingImage;
	private View errorView;
	private FrameLayout loadLayout;
	/**
	 * Cleared by hideLoading and set again by refresh before it rebuilds.
	 */
	private boolean needReload = true;
	private int tabBarHeight;
	/**
	 * Captured from styleLayout in onPause and given back to it in onNewIntent.
	 */
	StyleLayout.HistoryState historyState;
	/**
	 * Compared with each channel's resId in onResume; no match, or null, selects tab 0.
	 */
	String selectedUrl;
	
	StyleLayout styleLayout;
	/**
	 * Read from the "no_title_bar" extra; it switches the source URL, row sizes, tab text size and
	 * back-key handling.
	 */
	boolean noTitleBar = false;
	
	/**
	 * Maps each ChannelItem to a TabItem holding its title, in the same order; a null list gives
	 * an empty list.
	 */
	private static ArrayList toTabItems(ArrayList channels) {
		ArrayList tabs = new ArrayList();
		if (channels != null) {
			int siz = channels.size();
			for (int i = 0; i < siz; i++) {
				ChannelItem channel = (ChannelItem) channels.get(i);
				TabItem tabItem = new TabItem(channel.getTitle());
				tabs.add(tabItem);
			}
		}
		return tabs;
	}

	/**
	 * Reset to false in onResume before the remembered tab is selected again.
	 */
	boolean ignoreTabChange = false;
	private TabChangeListener tabChangeListener = new TabChangeHandler(this);
	private TabClickAgainListener tabClickAgainListener = new TabClickAgainHandler(this);
	
	// Creates the page view of a "readbyte" channel and stores it at the given index
	static View createPageView(PyhActivity activity, ChannelItem channel, int index, boolean load) {
		// Only a channel whose href parses to the action "readbyte" gets a page; any other channel
		// returns null and leaves pageViews unchanged.
		if (channel != null) {
			NdAction action = NdAction.parse(channel.getHref());
			if (action != null && "readbyte".equals(action.getName())) {
				TabPageView pageView = new TabPageView(activity);
				// The page is screen height minus 100dp tall, e.g. 1920 - 300 = 1620 px at density
				// 3.
				View view = pageView.createView(ScreenInfo.getInstance().screenHeight - DensityUtil.dipToPx(100.0F));
				if (load) {
					pageView.load(channel.getHref());
				}
				// Creating the list with one null per tab is what makes the index-based remove/add
				// below work; index must be below that size or remove throws
				// IndexOutOfBoundsException.
				if (activity.pageViews == null) {
					activity.pageViews = new ArrayList();
					if (activity.tabItems != null) {
						for (int i = 0; i < activity.tabItems.size(); i++) {
							activity.pageViews.add(null);
						}
					}
				}
				// Removing and then adding at the same index replaces the slot, so the list keeps
				// one entry per tab.
				activity.pageViews.remove(index);
				activity.pageViews.add(index, pageView);
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Copies a style-7 form item into a fixed ChannelItem; the tab at index 0 always gets style 0,
	 * and the others take the style stored in styleMap for their resID. A null item yields an
	 * empty ChannelItem.
	 */
	private ChannelItem createTab(FormEntity.StyleForm7 str7item, int index) {
		ChannelItem item = new ChannelItem();
		if (str7item != null) {
			item.setResId(str7item.resID);
			item.setHref(str7item.href);
			item.setImage(str7item.img);
			item.setIndex(index);
			item.setFixed(true);
			ChannelPrefs.setTitle(item, str7item.caption);
			if (index == 0) {
				item.setStyle(0);
			} else {
				int st = ChannelPrefs.getStyle(styleMap, str7item.resID, true);
				item.setStyle(st);
			}
		}
		return item;
	}
	
	// Scrolls the tab bar so that the tab at the given index becomes visible
	static void scrollToTab(PyhActivity activity, int index) {
		// All three views exist only between buildTabs and clearState, so at other times this does
		// nothing; posting defers the scroll until the view's queued work, such as layout, has
		// run.
		if (activity.tabGroup != null && activity.scrollView != null && activity.addButton != null) {
			View view = activity.tabGroup.getTabView(index);
			if (view != null) {
				view.post(new TabScrollRunnable(activity, view));
			}
		}
	}
	
	/**
	 * Only style-7 PYH_BAR items with a non-empty caption can become tabs; i is the position in
	 * dataItems, not in tabItems, and becomes the ChannelItem index.
	 */
	private void loadTabs(ArrayList dataItems) {
		if (dataItems == null)
			return;
		int siz = dataItems.size();
		SharedPreferences sp = getSharedPreferences("PYH_TAB", MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("isFirst", true);
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < siz; i++) {
			FormEntity.StyleForm styleForm = (FormEntity.StyleForm) dataItems.get(i);
			if (styleForm != null && styleForm instanceof FormEntity.StyleForm7) {
				FormEntity.StyleForm7 str7Item = (FormEntity.StyleForm7) styleForm;
				if (str7Item.mockType == NdDataConst.MockType.PYH_BAR
						&& !TextUtils.isEmpty(str7Item.caption)) {
					// The first data item is always shown and recorded as chosen (1), whatever its
					// checkFlag.
					if (i == 0) {
						editor.putInt("PYH_TAB" + str7Item.resID, 1);
						editor.putBoolean("PYH_TAB_FIRST" + str7Item.resID, true);
						ChannelItem item = createTab(str7Item, i);
						tabItems.add(item);
					} else if (isFirst) {
						if (str7Item.checkFlag == NdDataConst.CheckFlag.CHECK) {
							editor.putInt("PYH_TAB" + str7Item.resID, 1);
							ChannelItem item = createTab(str7Item, i);
							tabItems.add(item);
						}
					} else {
						// Later runs show a stored 1, and fall back to checkFlag only for a
						// never-stored 0; e.g. stored 0 with CHECK is shown, while any other
						// stored value hides the item.
						int key = sp.getInt("PYH_TAB" + str7Item.resID, 0);
						if (key == 1 || (key == 0 && str7Item.checkFlag == NdDataConst.CheckFlag.CHECK)) {
							ChannelItem item = createTab(str7Item, i);
							tabItems.add(item);
						}
					}
				}
			}
		}
		// isFirst is cleared after one pass even when no item matched; commit writes the
		// preferences synchronously.
		editor.putBoolean("isFirst", false);
		editor.commit();
	}
	
	// Returns the channel at the given index, or null if there is none
	static ChannelItem getChannel(PyhActivity activity, int index) {
		// Returns null when index is at or past the end of tabItems, e.g. index 3 with three tabs.
		return activity.tabItems != null && activity.tabItems.size() > index
				? (ChannelItem) activity.tabItems.get(index) : null;
	}
	
	private void loadData() {
		// When the dispatcher takes the URL, the result comes back through LoadCallback; otherwise
		// the URL is parsed here and tabs are built at once from the cache.
		if (!NdActionDispatcher.dispatch(url, new LoadCallback(this))) {
			NdActionUrlParser.parse(url);
			buildTabs();
		}
	}
	
	final void buildTabs() {
		// With no cached page or no forms, both overlays are hidden and no tabs are built.
		NdStyleFormData page = FormCache.getFormData(this);
		
		if (page == null || page.formList == null || page.formList.isEmpty()) {
			hideLoading();
			hideErrorView();
			return;
		}
		
		final String title = page.title;
		titleText.setText(title);
		
		ArrayList dataItems = null;
		int siz = page.formList.size();
		for (int i = 0; i < siz; i++) {
			FormEntity formEntity = page.formList.get(i);
			// Only the first form with the button style is used; the loop breaks after it even
			// when its item list is empty.
			if (formEntity.style == NdDataConst.FormStyle.OPT_WIDGET_BUTTON) {
				// 按钮类型
				dataItems = formEntity.dataItemList;
				if (dataItems != null && !dataItems.isEmpty()) {
					// 标签
					tabContainer = new LinearLayout(this);
					tabContainer.setOrientation(LinearLayout.HORIZONTAL);
					FrameLayout.LayoutParams tparams = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, rowHeight);
					tparams.gravity = Gravity.TOP;
					// With a title bar, the tab row is moved down by the title bar height minus
					// pyh_tab_top, so it sits just under the title.
					if (!noTitleBar)
						tparams.topMargin = (int) getResources().getDimension(R.dimen.syt_title_bar_height)
								- (int) getResources().getDimension(R.dimen.pyh_tab_top);
					rootLayout.addView(tabContainer, tparams);
					// Cleared so that a rebuild does not append the same channels twice.
					if(tabItems != null)
						tabItems.clear();
					// clearState nulls tabGroup, so a reload creates a fresh one; otherwise the
					// existing group is reused.
					if (tabGroup == null) {
						tabGroup = new TabGroup(this);
						tabGroup.setPyhTabHeight(tabBarHeight);
					}
					
					// 样式
					styleMap = ChannelPrefs.loadStyles(this);
					// 数据
					loadTabs(dataItems);
					
					// Orders channels by ChannelItem's own comparison; tab indices from here on
					// follow this order.
					Collections.sort(tabItems);
					
					ArrayList tabs = toTabItems(tabItems);
					if (!tabs.isEmpty()) {
						tabGroup.setTabs((TabItem[]) tabs.toArray(new TabItem[tabItems.size()]));
						tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
						tabGroup.setTabTitleColorStateListResource(R.color.book_shop_title_text_selector);
						tabGroup.setTabBackgroundResource(R.drawable.title_selector);
						tabGroup.setOnTabChangeListener(tabChangeListener);
						tabGroup.setClickAgainListener(tabClickAgainListener);
						int padding = (int) getResources().getDimension(R.dimen.pyh_tab_padding);
						// On screens taller than 1280 px the side padding is a fixed 12dp instead
						// of the pyh_tab_padding dimension.
						if (ScreenInfo.getInstance().screenHeight > 1280) {
							padding = DensityUtil.dipToPx(12.0f);
						}
						tabGroup.setTabParams(LayoutParams.MATCH_PARENT, tabBarHeight, 1);
						
						if (noTitleBar) {
							tabGroup.setTabTextSize(19);
							tabGroup.setTabPadding(padding, DensityUtil.dipToPx(6.5f), padding, DensityUtil.dipToPx(10.5f));
						} else {
							tabGroup.setTabTextSize(18);
							tabGroup.setTabPadding(padding, -1, padding, -1);
						}
						SkinManager.getInstance().applySkin(tabGroup);
					}
					
					
					// tabContainer holds moreLayout (weight 1, the scrolling tabs plus a filler)
					// followed by addLayout with the add button at the right end.
					LinearLayout moreLayout = new LinearLayout(this);
					moreLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, rowHeight);
					moreParams.weight = 1;
					tabContainer.addView(moreLayout, moreParams);
					
					scrollView = new HorizontalScrollView(this);
					scrollView.setHorizontalScrollBarEnabled(false); // 不显示水平滚动条
					scrollView.setFadingEdgeLength(0); // 没有渐变效果
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, rowHeight);
					// Without a title bar the scroll view is taller by pyh_tab_shape_bottom.
					if (noTitleBar)
						params.height = rowHeight + (int) getResources().getDimension(R.dimen.pyh_tab_shape_bottom);
					moreLayout.addView(scrollView, params);
					
					LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, rowHeight);
					if (noTitleBar) {
						tabParams.gravity = Gravity.BOTTOM;
						tabParams.height = rowHeight + (int) getResources().getDimension(R.dimen.pyh_tab_shape_bottom);
					}
					scrollView.addView(tabGroup, tabParams);
					
					// Filler view stretching across the space right of the tabs, with the
					// unselected tab background.
					View vr = new View(this);
					vr.setBackgroundResource(R.drawable.title_unsel);
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight
							+ (int) getResources().getDimension(R.dimen.pyh_tab_shape_bottom));
					params.weight = 1;
					// Without a title bar the filler also grows by pyh_tab_shape, matching the add
					// area below.
					if (noTitleBar) {
						params.height += (int) getResources().getDimension(R.dimen.pyh_tab_shape);
					}
					moreLayout.addView(vr, params);

					LinearLayout addLayout = new LinearLayout(this);
					params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight
							+ (int) getResources().getDimension(R.dimen.pyh_tab_shape_bottom));
					if (noTitleBar) {
						params.height += (int) getResources().getDimension(R.dimen.pyh_tab_shape);
					}
					tabContainer.addView(addLayout, params);
					addLayout.setBackgroundResource(R.drawable.title_unsel);
					addLayout.setPadding(0, 0, 0, 0);
					
					// The add button is rowHeight minus pyh_tab_add_btn_bottom tall and sits at
					// the top of its area.
					LinearLayout.LayoutParams addButParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight
							- (int) getResources().getDimension(R.dimen.pyh_tab_add_btn_bottom));
					addButParams.gravity = Gravity.TOP;
					addButton = new ImageView(this);
					addButton.setImageResource(R.drawable.add_read_tab_selector);
					addButton.setScaleType(ImageView.ScaleType.FIT_XY);
					addButton.setOnClickListener(new AddTabClickListener(this));
					SkinManager.getInstance().applyImageSkin(addButton, false);
					addLayout.addView(addButton, addButParams);
					
					// Must run after loadTabs and the sort, because it makes one pager slot per
					// entry in tabItems.
					setupPager();
					
				}
				break;
			}
		}
		hideLoading();
		hideErrorView();
	}
	
	/**
	 * Builds a new adapter over one null slot per tab and installs a new page-change handler each
	 * time tabs are built.
	 */
	private void setupPager() {
		if (viewList == null) {
			viewList = new ArrayList();
		} else {
			viewList.clear();
		}
		if(tabItems != null)
			for (int i = 0; i < tabItems.size(); i++) {
				viewList.add(null);
			}
		pagerAdapter = new TabPagerAdapter(this, viewList);
		contentPager.setAdapter(pagerAdapter);
		contentPager.setOnPageChangeListener(new PageChangeHandler(this));
	}
	
	/**
	 * Removes the tab row, destroys every TabPageView and drops the views, so a following
	 * buildTabs starts from nothing and scrollToTab does nothing in between.
	 */
	private void clearState() {
		if (tabContainer != null) {
			rootLayout.removeView(tabContainer);
		}
		if (scrollView != null) {
			scrollView.removeAllViews();
			scrollView = null;
		}
		
		tabGroup = null;
		addButton = null;
		
		if(tabItems != null)
			tabItems.clear();
		if(styleMap != null)
			styleMap.clear();

		
		if(viewList != null){
			viewList.clear();
			viewList = null;
		}
		
		pagerAdapter = null;
		if(contentPager != null)
			contentPager.removeAllViews();
		if (pageViews != null) {
			for(int i = 0; i < pageViews.size(); i++){
				TabPageView view = (TabPageView)pageViews.get(i);
				if(view != null)
					view.destroy();
			}
			pageViews.clear();
			pageViews = null;
		}
		tabContainer = null;
		styleLayout = null;
		
	}
	
	private void hideErrorView() {
		if (errorView != null)
			errorView.setVisibility(View.INVISIBLE);
	}

	private void hideLoading() {
		// Also marks the screen as no longer needing a reload.
		needReload = false;
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.INVISIBLE);
	}
	
	public final void reload() {
		// The old tab row must be removed before loadData, because buildTabs adds a new one to
		// rootLayout.
		clearState();
		loadData();
	}

	public final void refresh() {
		// An existing styleLayout reloads itself; only without one is the whole tab screen
		// rebuilt.
		if(styleLayout != null){
			styleLayout.reload(true, false);
		}else{
			needReload = true;
			reload();
		}
	}
	
	@Override
	public View findViewById(int id) {
		// When hosted in an activity group the layout is never set as content, so lookups go to
		// the inflated root instead.
		if (isInPandareaderActivityGroup() && rootLayout != null)
			return rootLayout.findViewById(id);
		return super.findViewById(id);
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isInPandareaderActivityGroup()) {
			// Inside an activity group the layout is only inflated, and getRootView hands it to
			// the host.
			rootLayout = (FrameLayout) View.inflate(this, R.layout.layout_pyh, null);
		} else {
			setContentView(R.layout.layout_pyh);
			rootLayout = (FrameLayout) findViewById(R.id.root_view_id);
		}
		
		// title
		Intent intent = getIntent();
		url = intent.getStringExtra("code_visit_url");
		noTitleBar = intent.getBooleanExtra("no_title_bar", false);
		if (noTitleBar) {
			// Without a title bar the intent URL is replaced by the configured "pandapyhurl" URL.
			url = StyleConfig.getUrl("pandapyhurl");
			tabBarHeight = (int) getResources().getDimension(R.dimen.syt_title_bar_height);
			rowHeight = tabBarHeight - DensityUtil.dipToPx(2.0f);
		} else {
			tabBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
			rowHeight = tabBarHeight - DensityUtil.dipToPx(3.0f);
		}
		
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		
		backButton = (ImageButton) findViewById(R.id.back); 
		backButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.style_title);
		SkinManager.getInstance().applyTitleSkin(titleText, false);
		SkinManager.getInstance().applyImageSkin(backButton, false);
		
		// container
		contentPager = (ViewPager) findViewById(R.id.style_content);
		// Swiping is turned off; pages change only through the tab bar.
		contentPager.setNoScroll(true);
		
		loadLayout = (FrameLayout) findViewById(R.id.load);
		
		if (noTitleBar) {
			titleBar.setVisibility(View.GONE);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadLayout.getLayoutParams();
			layoutParams.topMargin = 0;
			loadLayout.setLayoutParams(layoutParams);
		}
		
		// reload
		errorView = View.inflate(this, R.layout.layout_error, null);
		// Being clickable, the error view takes touches itself instead of letting them reach views
		// below it.
		errorView.setClickable(true);
		Button reloadBtn = (Button) errorView.findViewById(R.id.reloadbtn); 
		// The reload button on the error view is handled by ReloadClickListener.
		reloadBtn.setOnClickListener(new ReloadClickListener(this));
		
		errorView.setVisibility(View.GONE);
		loadLayout.addView(errorView);
		
		// loading
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
		int maxHeight1 = DensityUtil.dipToPx(94.0f);
		int textHeight = BitmapUtil.getImageSize(R.drawable.load_bg).height;
		int wh = (int) getResources().getDimension(R.dimen.loading_wh);
		// Vertical room left for the loading block; e.g. 1920 - 75 - 282 - 60 - 120 = 1383 px, so
		// the image's top margin is 1383 / 3 - 30 = 431 px at density 3.
		int space = screenHeight - statusBarHeight - maxHeight1 - textHeight - wh;
		
		loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setBackgroundResource(R.color.transparent);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutparams.gravity = Gravity.CENTER;
		loadingImage = new ImageView(this);
		loadingImage.setImageResource(R.drawable.load_bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.topMargin = space / 3 - DensityUtil.dipToPx(10.0f);
		loadingLayout.addView(loadingImage, params);
		ProgressBar imageView = new ProgressBar(this);
		imageView.setBackgroundResource(R.drawable.tag_loading_bg);
		imageView.setIndeterminateDrawable(getResources()
				.getDrawable(R.drawable.tag_scroll_loading));
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.width = wh;
		params.height = wh;
		params.gravity = Gravity.CENTER;
		loadingLayout.addView(imageView, params);
		loadLayout.addView(loadingLayout, layoutparams);
		
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Destroys the tab pages before the activity itself goes away.
		clearState();
		super.onDestroy();
	}

	@Override
	public void onError(int status, int eventId, ResponseInfo data) {
		// A failed request ends loading and shows the error view with its reload button.
		hideLoading();
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without a title bar, back finishes only when not hosted in MainActivity, and returns
			// false so the key event is not consumed here.
			if(noTitleBar){
				Activity parent = getParent();
				if(parent == null || !(parent instanceof MainActivity)){
					finish();
				}
				return false;
			}else{
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one.
		setIntent(intent);

		// Restores the state captured in the last onPause.
		if(styleLayout != null){
			if(styleLayout != null){
				styleLayout.setHistoryState(historyState);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        if(styleLayout != null){
            historyState = styleLayout.captureHistoryState();
        }
	}

	@Override
	public void onPulled(int rst, Object data, ResponseInfo param) {
		hideLoading();
		hideErrorView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示之前的选择项
		int selectedIndex = 0;
		if (tabItems != null) {
			for (int i = 0; i < tabItems.size(); i++) {
				ChannelItem channel = (ChannelItem) tabItems.get(i);
				if (channel != null && channel.getResId() != null && channel.getResId().equals(selectedUrl)) {
					selectedIndex = i;
					break;
				}
			}
		}
		if (tabGroup != null) {
			ignoreTabChange = false;
			tabGroup.setSelectedTabIndex(selectedIndex, false);
		}
	}

	@Override
	public void onSkinChanged(boolean firedByAppOnCreate) {
		// Reapplies the skin to the title, back button, tab bar, add button and every pager slot
		// view.
		notifySkinChanged();
		SkinManager.getInstance().applyTitleSkin(titleText, false);
		SkinManager.getInstance().applyImageSkin(backButton, false);
		SkinManager.getInstance().applySkin(tabGroup);
		SkinManager.getInstance().applyImageSkin(addButton, false);
		if (viewList != null) {
			for (int i = 0; i < viewList.size(); i++) {
				View view = (View)viewList.get(i);
				SkinManager.getInstance().applySkin(view);
			}
		}
	}

}
