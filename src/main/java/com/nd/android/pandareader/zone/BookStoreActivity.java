/*
 * Book store screen that shows a tab bar built from zone configuration, styled content in a
 * StyleLayout and a search panel. onCreate inflates the layout, restores the selected tab index,
 * requests the zone configuration through a ZoneConfigCallback bound to this activity, wires the
 * hint views and StyleLayout, and creates the search panel. Static helpers take the activity as a
 * parameter and work on its package-level fields. The content's history state is captured in
 * onPause and handed back to the StyleLayout in onNewIntent, and the tab index is saved in
 * onSaveInstanceState.
 */
package com.nd.android.pandareader.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.android.pandareader.R;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.view.TabGroup;
import com.baidu.shucheng91.common.view.TabItem;
import com.baidu.shucheng.ui.main.MainActivity;
import com.nd.android.pandareader.panel.Panel;
import com.nd.android.pandareader.panel.PanelFactory;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.util.skin.SkinElement;
import com.nd.android.pandareader.util.skin.SkinManager;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareader.zone.search.SearchPanel;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.StyleConfig;
import com.baidu.shucheng91.zone.style.view.OnStyleClickListener;
import com.baidu.shucheng91.zone.style.view.StyleLayout;
import com.baidu.netprotocol.AbstractNdFrameData;
import com.baidu.netprotocol.NdZoneConfigData;

public class BookStoreActivity extends BaseStyleActivity {

	/**
	 * Key shared by the intent extra, the saved-state bundle and the "setting" shared preference
	 * that hold the selected tab.
	 */
	private static String tabIndexKey = "tab_index";
	private FrameLayout rootLayout;
	private DataPullover dataPullover;
	private DrawablePullover drawablePullover;
	private TextView inputHint;
	private View rightHint;
	StyleLayout styleLayout;
	TabGroup tabGroup;
	/**
	 * May point at the trailing search slot, whose tabEntries element is always null.
	 */
	int tabIndex;
	/**
	 * Sized one larger than the configured tab list, and the last element is never filled, so it
	 * stays null for the search tab.
	 */
	AbstractNdFrameData.FrameTabEntity[] tabEntries;
	View container;
	View hintLayout;
	NdZoneConfigData zoneConfig;
	private StyleConfig styleViewBuilder;
	Panel presenter;
	/**
	 * Captured in onPause and reapplied in onNewIntent. It is null until the first pause.
	 */
	StyleLayout.HistoryState historyState;

	private View.OnClickListener hintClickListener = new HintClickListener(this);

	com.baidu.shucheng91.common.view.TabChangeListener tabChangeListener = new TabChangeListener(this);

	com.baidu.shucheng91.common.view.TabClickAgainListener clickAgainListener = new TabClickAgainListener(this);

	private OnStyleClickListener styleClickListener = new StyleClickListener(this);

	/**
	 * Does nothing when no panel exists. Otherwise the panel is reset before it is refreshed.
	 */
	static void resetPanel(BookStoreActivity activity) {
		if (activity.presenter != null) {
			activity.presenter.reset();
			activity.presenter.refresh();
		}
	}

	/**
	 * The callback holds this activity, so the action's result is reported back to it.
	 */
	static void dispatchAction(BookStoreActivity activity, String url) {
		NdActionDispatcher.dispatch(url, new ActionResultCallback(activity));
	}

	/**
	 * Layout params are changed only when they are FrameLayout params. Otherwise that view keeps
	 * its margin. The style content moves to the top and the container drops below the
	 * syt_connent_top dimension.
	 */
	static void hideSearchHint(BookStoreActivity activity) {
		if (activity.hintLayout != null) {
			activity.hintLayout.setVisibility(View.GONE);
		}
		if (activity.styleLayout != null) {
			ViewGroup.LayoutParams layoutParams = activity.styleLayout.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				params.topMargin = 0;
				activity.styleLayout.setLayoutParams(params);
			}
		}
		if (activity.container != null) {
			ViewGroup.LayoutParams layoutParams = activity.container.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				params.topMargin = (int) activity.getResources().getDimension(R.dimen.syt_connent_top);
				activity.container.setLayoutParams(params);
			}
		}
	}

	/**
	 * Reverse of hideSearchHint. The style content sits at the dimension minus 4dp, and the
	 * container sits at 47dp. Each value is rounded by adding 0.5 before the int cast. At density
	 * 2, -8 + 0.5 casts to -7, and 94 + 0.5 casts to 94. The search URL is then loaded for the
	 * current tab.
	 */
	static void showSearchHint(BookStoreActivity activity) {
		if (activity.hintLayout != null) {
			activity.hintLayout.setVisibility(View.VISIBLE);
		}
		if (activity.styleLayout != null) {
			ViewGroup.LayoutParams layoutParams = activity.styleLayout.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				params.topMargin = (int) activity.getResources().getDimension(R.dimen.syt_connent_top)
						+ (int) (DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4.0F) + 0.5);
				activity.styleLayout.setLayoutParams(params);
			}
			String url = SearchPanel.urlPrefix + 5003;
			activity.styleLayout.loadUrl(activity.tabIndex, url, true);
		}
		if (activity.container != null) {
			ViewGroup.LayoutParams layoutParams = activity.container.getLayoutParams();
			if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
				params.topMargin = (int) (DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47.0F) + 0.5);
				activity.container.setLayoutParams(params);
			}
		}
	}

	/**
	 * Tabs come from the first non-null, non-empty frame entity, plus an extra search slot. A null
	 * entry in its tab list leaves a null TabItem at that index. With no usable entity, the tab
	 * group is hidden.
	 */
	static void initTabs(BookStoreActivity activity) {
		TabItem[] tabItems = null;
		if (activity.zoneConfig != null && activity.zoneConfig.frameList != null
				&& !activity.zoneConfig.frameList.isEmpty()) {
			int size = activity.zoneConfig.frameList.size();
			for (int i = 0; i < size; i++) {
				AbstractNdFrameData.FrameEntity entity = activity.zoneConfig.frameList
						.get(i);
				if (entity != null && !entity.isEmpty()) {
					int tabCount = entity.frameTabList.size();
					// one extra slot for the search tab
					tabItems = new TabItem[tabCount + 1];
					activity.tabEntries = new AbstractNdFrameData.FrameTabEntity[tabCount + 1];
					for (int j = 0; j < tabCount; j++) {
						activity.tabEntries[j] = entity.frameTabList.get(j);
						if (activity.tabEntries[j] != null) {
							tabItems[j] = new TabItem(activity.tabEntries[j].title);
						}
					}
					// Frame entities after the first usable one are ignored.
					break;
				}
			}
		}
		if (activity.tabGroup != null) {
			if (tabItems != null) {
				// The search tab has no title, only the selector drawable.
				tabItems[tabItems.length - 1] = new TabItem(null, R.drawable.btn_shop_search_selector);
				activity.tabGroup.setTabs(tabItems);
				activity.tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
				activity.tabGroup.setTabTextSize(19);
				activity.tabGroup.setTabTitleColorStateListResource(R.color.book_shop_title_text_selector);
				activity.tabGroup.setTabBackgroundResource(R.drawable.title_selector);
				activity.tabGroup.setTabParams(-1, -1, 1);
				activity.tabGroup.setOnTabChangeListener(activity.tabChangeListener);
				activity.tabGroup.setClickAgainListener(activity.clickAgainListener);
				activity.tabGroup.setSelectedTabIndex(activity.tabIndex, false);
			} else {
				activity.tabGroup.setVisibility(View.GONE);
			}
		}
		// Runs even when tabs were not built or tabGroup is null.
		SkinManager.getInstance().applySkin(activity.tabGroup);
	}

	@Override
	public final void refreshContent() {
		super.refreshContent();
		if (styleLayout != null) {
			styleLayout.notifyAdapterChanged();
		}
	}

	@Override
	public final void onStateChanged(boolean locationChanged, boolean clear) {
		super.onStateChanged(locationChanged, clear);
		if (styleLayout != null) {
			styleLayout.reload(locationChanged, clear);
		}
	}

	/**
	 * The open panel is closed first. Otherwise, when the current tab has no entry, the group
	 * falls back to tab 0. Example: 3 configured tabs give tabEntries length 4, and tabIndex 3 is
	 * null, so tab 0 is selected. If tabEntries is still null, the content is reloaded instead.
	 */
	public final void goBack() {
		if (presenter != null && presenter.isShowing()) {
			presenter.toggle();
		} else {
			if (tabEntries != null && (tabIndex >= tabEntries.length || tabEntries[tabIndex] == null)
					&& tabGroup != null) {
				tabGroup.setSelectedTabIndex(0);
			} else {

				if (styleLayout != null) {
					styleLayout.reload(true, false);
				}
			}
		}
	}

	@Override
	public View findViewById(int id) {
		if (isInPandareaderActivityGroup() && rootLayout != null) {
			return rootLayout.findViewById(id);
		}
		return super.findViewById(id);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In the activity group, the layout is only inflated and exposed through getRootView.
		// Standalone, it becomes the content view.
		if (isInPandareaderActivityGroup()) {
			rootLayout = (FrameLayout) View.inflate(this, R.layout.layout_book_store, null);
		} else {
			setContentView(R.layout.layout_book_store);
			rootLayout = (FrameLayout) findViewById(R.id.root_view_id);
		}

		// A saved bundle takes precedence over the launching intent. Both default to tab 0.
		if (savedInstanceState != null) {
			tabIndex = savedInstanceState.getInt(tabIndexKey, 0);
		} else {
			tabIndex = getIntent().getIntExtra(tabIndexKey, 0);
		}
		styleViewBuilder = new StyleConfig();
		dataPullover = new DataPullover();
		drawablePullover = new DrawablePullover();
		StyleConfig.loadConfig(dataPullover, new ZoneConfigCallback(this, (byte) 0));

		if (rootLayout != null) {
			tabGroup = (TabGroup) rootLayout.findViewById(R.id.top_table_group);
			container = rootLayout.findViewById(R.id.container);
			hintLayout = rootLayout.findViewById(R.id.layout_hint);
			// hintLayout and inputHint are used without null checks, so the layout must contain
			// these ids.
			hintLayout.setOnClickListener(hintClickListener);
			inputHint = (TextView) rootLayout.findViewById(R.id.input_hint);
			// On this one device model a different hint string is shown.
			if ("GT-I9200".equalsIgnoreCase(Build.MODEL)) {
				inputHint.setHint(R.string.hite_search_specify);
			}
			inputHint.setOnClickListener(hintClickListener);
			rightHint = rootLayout.findViewById(R.id.right_hint);
			styleLayout = (StyleLayout) rootLayout.findViewById(com.nd.android.pandareader.R.id.style_content);
			styleLayout.setOnStyleClickListener(styleClickListener);
			styleLayout.setStyleViewBuilder(styleViewBuilder);
			styleLayout.setDrawablePullover(drawablePullover);
			styleLayout.setDataPullover(dataPullover);
			styleLayout.setFristStyleViewTopPandding(DensityUtil.dipToPx(14f));
		}

		// The search panel is built once from the intent extras inside rootLayout, then toggled
		// straight away.
		if (presenter == null) {
			presenter = PanelFactory.create(SearchPanel.class, this, getIntent().getExtras(), rootLayout);
			presenter.toggle();
		}
	}

	@Override
	protected void onDestroy() {
		// Each released object is nulled so that later null checks skip it.
		if (presenter != null) {
			presenter.destroy();
		}
		if (styleLayout != null) {
			styleLayout.releaseViews();
			styleLayout = null;
		}
		if (styleViewBuilder != null) {
			styleViewBuilder.release();
			styleViewBuilder = null;
		}
		if (drawablePullover != null) {
			// Pending drawable loads are cancelled before the loader's resources are released.
			drawablePullover.cancel();
			drawablePullover.release();
			drawablePullover = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a showing panel. Otherwise the activity finishes unless its parent is
		// MainActivity, in which case the key is consumed with no action. Back and menu both
		// return true. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (presenter != null && presenter.isShowing()) {
				presenter.toggle();
			} else {
				Activity parenActivity = getParent();
				if (parenActivity != null && parenActivity instanceof MainActivity) {

				} else {
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new intent rather than the one that started the activity.
		this.setIntent(intent);
		if (styleLayout != null) {
			if (styleLayout != null) {
				// Restores the history captured at the last pause. It may be null if no pause has
				// happened yet.
				styleLayout.setHistoryState(historyState);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (styleLayout != null) {
			historyState = styleLayout.captureHistoryState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab index goes both to preferences, written synchronously by commit, and to the
		// bundle that onCreate reads.
		getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(tabIndexKey, tabIndex).commit();
		outState.putInt(tabIndexKey, tabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSkinChanged(boolean colorModel) {
		// The base notification runs first, then skin elements under rootLayout are restyled, then
		// the panel is told the colour mode.
		notifySkinChanged();
		SkinManager.getInstance().applySkinByType(SkinElement.class, rootLayout);
		if (presenter != null) {
			presenter.onSkinChanged(colorModel);
		}
	}
}
