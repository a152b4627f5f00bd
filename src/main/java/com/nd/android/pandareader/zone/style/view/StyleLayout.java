/*
 * Hosts a pull-to-refresh list that loads style-form pages through an injected DataPullover, turns
 * each result into style groups for StyleViewAdapter, and covers the list with a loading overlay
 * or an error view while a request is pending or has failed. The public load methods all go
 * through startLoad, which either hands the key to NdActionDispatcher or calls requestStyleForm;
 * results come back to onPulled or onError on this same object. onDataLoaded then updates a
 * history stack of scroll positions and extras according to the request's LoadMode, rebinds the
 * adapter and restores or resets the scroll position. setDataPullover must be called before any
 * load, or requests are silently dropped.
 */
package com.nd.android.pandareader.zone.style.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.StringCodec;
import com.nd.android.pandareader.common.BitmapUtil;
import com.nd.android.pandareader.common.pullover.DataPullover;
import com.nd.android.pandareader.common.pullover.DrawablePullover;
import com.nd.android.pandareader.common.pullover.LoadResult;
import com.nd.android.pandareader.common.pullover.PulloverCallback;
import com.nd.android.pandareader.common.pullover.PulloverType;
import com.nd.android.pandareader.common.view.InterceptTouchListener;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.zone.url.NdActionUrlParser;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.android.pandareader.zone.personal.RefreshGroup.OnRefreshListener;
import com.nd.android.pandareader.zone.style.StyleGroup;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.android.pandareader.zone.style.StyleItemListener;
import com.nd.android.pandareader.zone.style.StyleManager;
import com.nd.android.pandareader.zone.style.StyleConfig;
import com.nd.netprotocol.BaseNdData.ExtendPagination;
import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.FormEntity.StyleForm8;
import com.baidu.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataHelper;
import com.baidu.netprotocol.NdStyleFormData;

import java.util.ArrayList;

/**
 * Acts as its own PulloverCallback: every pull passes this, so responses arrive in onPulled and
 * onError.
 */
public class StyleLayout extends RefreshGroup implements PulloverCallback {

	/** 数据实体 */
	private NdStyleFormData styleFormData;

	/** 第x项数据 */
	int currentIndex;
	/** 具体标识 */
	private String currentKey;
	/**
	 * Key and index of the page last recorded as the history page; saveHistoryState returns null
	 * while historyKey is empty, so nothing is stacked before a first PUSH response sets it.
	 */
	private String historyKey;
	private int historyIndex;

	/** 操作历史堆栈 */
	private HistoryStack historyStack = new HistoryStack();

	/** 层级 */
	int layer;
	int pendingLayer;

	/** 扩展数据 */
	private Bundle extras = new Bundle();

	/** 布局监听 */
	private LayoutListener layoutListener;

	/** 页面样式item监听 */
	StyleItemListener styleItemListener = new LayoutStyleItemListener(this);

	StyleEventListener styleEventListener = new LayoutStyleEventListener(this);

	/** 样式管理 */
	StyleManager styleManager = StyleManager.getInstance();

	/**
	 * 模块代码, 为1时首次加载会定位到指定表单
	 */
	int modelCode = 0;

	/** 控件上样式点击监听 */
	StyleClickListener styleClickListener;

	/** 列表 */
	StyleListView listView;

	/**
	 * footerContainer stays in the list as its one footer; updateFooter only adds or removes
	 * footerView inside it, so the list footer slot never changes.
	 */
	FrameLayout footerContainer;
	FrameLayout.LayoutParams footerLayoutParams;
	View footerView;

	/** 数据拉取器 */
	DataPullover dataPullover;

	/** 图片拉取器 */
	DrawablePullover drawablePullover;

	/** 加载界面 */
	private LinearLayout loadingLayout;
	/** 加载背景 */
	private ImageView loadingImage;
	/** 加载失败界面 */
	private View errorView;

	/** 是否第一次加载 */
	private boolean firstLoad = true;

	/** 是否刷新时显示图标 */
	private boolean showLoadingOnRefresh = true;

	/**
	 * Set the first time scrollToHighlightedForm scans, so the jump to a highlighted form happens
	 * at most once per layout.
	 */
	private boolean formsScanned = false;

	ColorFilter colorFilter;

	StyleConfig styleViewBuilder;

	private StyleViewAdapter adapter;
	int styleViewTopPadding;

	/** 是否打开阻尼支持 */
	boolean viewPageDampingSupport = true;

	boolean resetPending = false;

	/**
	 * Cleared on RESET responses; updateFooter reads pageIndex, pageSize and recordNum from a
	 * pagination object to decide whether more records remain.
	 */
	ExtendPagination pagination;

	/** 拦截输入 */
	private InterceptTouchListener interceptTouchListener;

	public StyleLayout(Context context) {
		this(context, null);
	}

	public StyleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Children are added in drawing order: list, then error view above it, then the loading
	 * overlay on top. The context is cast to Activity for the status bar height, so creating this
	 * view with a non-Activity context throws ClassCastException.
	 */
	public StyleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.hideErrorView();
		super.setMode(3);

		// headerRefreshListener is declared further down but, as an instance field initializer, it
		// already runs after super() and before this body, so it is not null here.
		super.setOnHeaderViewRefreshListener(headerRefreshListener);

		footerContainer = new FrameLayout(getContext());

		footerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Inflated without a parent, so footerLayoutParams supplies its layout params whenever
		// updateFooter adds it.
		footerView = View.inflate(getContext(), R.layout.meta_footer, null);

		adapter = new StyleViewAdapter(this);
		listView = new StyleListView(context);

		addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView.setBackgroundResource(R.color.common_background);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		// The footer is added before setAdapter, the order ListView requires on older Android
		// versions.
		listView.addFooterView(footerContainer);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setFadingEdgeLength(0);

		errorView = View.inflate(getContext(), R.layout.layout_error, null);
		// Clickable so taps on the error view are consumed instead of reaching the list beneath
		// it.
		errorView.setClickable(true);
		((Button) errorView.findViewById(R.id.reloadbtn))
				.setOnClickListener(new ReloadClickListener(this));
		errorView.setVisibility(View.GONE);
		addView(errorView);

		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBarHeight = StatusBarUtil.getStatusBarHeight((Activity) getContext());
		int loadBgHeight = BitmapUtil.getImageSize(R.drawable.load_bg).height;
		int loadingWH = (int) getResources().getDimension(R.dimen.loading_wh);
		int loadingBottomGap = DensityUtil.dipToPx(94.0F);
		// Vertical space left after the status bar, a 94dp bottom gap, the load_bg image and the
		// spinner; e.g. 1920 - 72 - 282 - 400 - 120 = 1046 px at density 3.
		int padding = screenHeight - statusBarHeight - loadingBottomGap
				- loadBgHeight - loadingWH;
		loadingLayout = new LinearLayout(getContext());
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setBackgroundResource(R.color.transparent);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;

		loadingImage = new ImageView(getContext());
		loadingImage.setImageResource(R.drawable.load_bg);
		LinearLayout.LayoutParams lip = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lip.gravity = Gravity.CENTER;
		// A third of that space minus 10dp; with 1046 px this is 348 - 30 = 318 px above the
		// image.
		lip.topMargin = padding / 3 - DensityUtil.dipToPx(10.0F);

		loadingLayout.addView(loadingImage, lip);

		ProgressBar bar = new ProgressBar(getContext());
		bar.setBackgroundResource(R.drawable.tag_loading_bg);
		bar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.tag_scroll_loading));
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The spinner is forced to a loading_wh square regardless of the WRAP_CONTENT passed to
		// the constructor.
		plp.width = plp.height = loadingWH;
		plp.gravity = Gravity.CENTER;
		loadingLayout.addView(bar, plp);

		addView(loadingLayout, lp);
		// The second argument is doubled by the shift, e.g. 30 px becomes 60 px at density 3, with
		// the last one zero.
		int headerViewTopPadding = DensityUtil.dipToPx(10.0F);
		setHeaderViewPadding(headerViewTopPadding,
				headerViewTopPadding << 1,
				headerViewTopPadding, 0);
	}

	private OnRefreshListener headerRefreshListener = new HeaderRefreshListener(this);

	/**
	 * Attached to the list only by setScrollListenerEnabled(true); RESET responses detach it.
	 */
	private AbsListView.OnScrollListener scrollListener = new PagingScrollListener(this);

	/**
	 * Stores index and key before requesting, because onDataLoaded applies a response only when
	 * its flag equals currentIndex, so an older response arriving after a newer request changes no
	 * data. useExtras is forwarded as the refresh flag and callback as the back flag.
	 */
	private void startLoad(int index, String key, LoadMode mode,
			boolean useExtras, boolean callback, boolean toRestoreHistory,
			boolean clearHistoryStack) {
		currentIndex = index;
		currentKey = key;


		StyleRequest request = new StyleRequest(this.currentIndex);
		request.mode = mode;
		request.historyEntry = null;
		request.keepScroll = toRestoreHistory;
		request.clearHistory = clearHistoryStack;

		// When the dispatcher accepts the key, ActionLoadCallback takes over and no style form is
		// pulled here.
		if (NdActionDispatcher.dispatch(currentKey,
				new ActionLoadCallback(this, request, useExtras, callback))) {
			return;
		}

		// An action id of -1 from the parser makes requestStyleForm return without loading.
		requestStyleForm(NdActionUrlParser.parseActionId(currentKey), currentKey,
				request, null, useExtras, callback);
	}

	/**
	 * Returns without any visible change when the id is -1, the key is empty or no DataPullover
	 * has been set.
	 */
	final void requestStyleForm(int itemId, String itemKey,
			StyleRequest request, ContentValues keyVal, boolean refresh,
			boolean back) {
		if (itemId == -1 || TextUtils.isEmpty(itemKey)) {
			return;
		}
		if (dataPullover == null) {
			return;
		}

		// showLoadingOnRefresh keeps the value of the last reload call, so a reload with back
		// false also suppresses the overlay for later pushes.
		if (showLoadingOnRefresh) {
			showLoadingState(back);
		}

		// The cache key is built from the action id, keyVal and result class; the item key string
		// does not enter it.
		String key = DataPullover.buildKey(PulloverType.ACT, itemId, null, keyVal,
				NdStyleFormData.class);

		itemKey = StringCodec.encode(itemKey);

		// The request object travels as the LoadResult and is handed back to onPulled or onError.
		dataPullover.pull(PulloverType.ACT, itemId, itemKey,
				NdStyleFormData.class, request, key, this, refresh);
	}

	/** 供列表监听切换滚动监听 */
	static void enableScrollListener(StyleLayout layout, boolean enabled) {
		layout.setScrollListenerEnabled(enabled);
	}

	/** 按分页信息添加或移除列表底部视图 */
	static void updateFooter(StyleLayout layout, ExtendPagination pagination) {
		// Shows the footer while more records remain: pageIndex 2, pageSize 20, recordNum 45 gives
		// 40 < 45, so it is shown; at pageIndex 3, 60 >= 45 removes it, as does a null pagination.
		// The child-count checks stop it from being added twice.
		if (layout.footerContainer != null && layout.footerView != null
				&& layout.footerLayoutParams != null) {
			if (pagination != null
					&& pagination.pageIndex * pagination.pageSize < pagination.recordNum) {
				if (layout.footerContainer.getChildCount() <= 0) {
					layout.footerContainer.addView(layout.footerView,
							layout.footerLayoutParams);
				}
			} else if (layout.footerContainer.getChildCount() > 0) {
				layout.footerContainer.removeView(layout.footerView);
			}
		}
	}

	public final void setLayoutListener(LayoutListener l) {
		layoutListener = l;
	}

	@Override
	public synchronized void onError(int type, int errorCode, LoadResult data) {
		doHeaderViewRefreshComplete();
		showContent();
		showErrorView();

		if (layoutListener != null) {
			layoutListener.onLoadError();
		}
	}

	@Override
	public void onPulled(int type, Object data, LoadResult param) {
		// The cast holds because every pull issued here asks for NdStyleFormData.
		onDataLoaded((NdStyleFormData) data, param);
	}

	/**
	 * 获取指定index的style页面的位置描述
	 */
	public final String describePosition(int index) {
		// With currentIndex 3, layer 2 and index 5 this yields "cIndex=3, layer=2, position=5".
		return "cIndex=" + currentIndex + ", layer=" + layer + ", position="
				+ index;
	}

	/**
	 * A response whose flag differs from currentIndex only ends the header refresh and toggles
	 * visibility; history, data and adapter are left alone.
	 */
	private synchronized void onDataLoaded(NdStyleFormData data,
			LoadResult request) {
		doHeaderViewRefreshComplete();

		if ((request != null) && (request.flag == currentIndex)) {
			boolean oldExtras = false;
			boolean toRestoreHistory = true;

			StyleHistory entry = null;

			if (request instanceof StyleRequest) {
				StyleRequest r = (StyleRequest) request;

				// The request's clearHistory flag decides here whether extras are emptied after
				// any restore.
				oldExtras = r.clearHistory;
				toRestoreHistory = r.keepScroll;

				// PUSH: popHistoryState (chosen by currentIndex) runs when historyIndex is
				// non-negative and lowers layer by one, so layer nets zero then; otherwise it
				// grows by one. The previous page's state is pushed on top when historyIndex is
				// negative, else inserted right after it.
				if (r.mode == LoadMode.PUSH) {
					if (this.historyIndex >= 0) {
						entry = popHistoryState();
					}
					if (this.historyStack != null
							&& !TextUtils.isEmpty(this.historyKey)) {
						StyleHistory state = saveHistoryState();
						if (this.historyIndex < 0) {
							historyStack.push(state);
						} else {
							historyStack.insert(this.historyIndex + 1, state);
						}
					}

					this.historyIndex = currentIndex;
					this.historyKey = currentKey;

					// 累加页面
					this.layer++;

				} else if (r.mode == LoadMode.RESET) {
					toRestoreHistory = r.keepScroll;
					if (this.historyStack != null
							&& !TextUtils.isEmpty(this.currentKey)) {
						StyleHistory state = saveHistoryState();
						// A negative index replaces the top entry instead of inserting after a
						// slot.
						if (this.currentIndex < 0) {
							historyStack.pop();
							historyStack.push(state);
						} else {
							historyStack.insert(this.currentIndex + 1, state);
						}
					}

					// 重置管理器
					if (styleManager != null) {
						styleManager.reset();
					}

					resetPending = false;
					pagination = null;
					// Paging stays off until enableScrollListener switches it back on.
					setScrollListenerEnabled(false);

					if (footerContainer.getChildCount() > 0) {
						footerContainer.removeView(footerView);
					}

					// Keeping scroll keeps the old adapter, so setHistoryState can reuse its
					// positions; clear below runs on whichever adapter is current.
					if (!toRestoreHistory && listView != null) {
						adapter = new StyleViewAdapter(this);
						listView.setAdapter(adapter);
					}

					if (historyStack != null) {
						historyStack.trim();
					}
					if (styleViewBuilder != null) {
						styleViewBuilder.clear();
					}
					if (adapter != null) {
						adapter.clear();
					}
				} else {
					if (r.historyEntry != null) {
						entry = r.historyEntry;
						this.historyIndex = this.currentIndex;
						this.historyKey = this.currentKey;
					} else {
						entry = popHistoryState();
						this.historyIndex = this.currentIndex;
						this.historyKey = this.currentKey;
					}
				}
			}

			// Stored before the listener call, so getStyleFormData already returns the new data
			// inside onStyleFormLoaded.
			this.styleFormData = data;

			if (layoutListener != null) {
				layoutListener.onStyleFormLoaded(this.styleFormData);
			}
			SparseArray<Integer> oldStyleViewTypes = null;
			if (entry != null) {

				// A restored entry with null extras leaves extras null, after which the setExtra
				// methods do nothing and the getters return their defaults.
				extras = entry.extras; // 从'进入'历史中恢复数据
				oldStyleViewTypes = entry.viewTypes;
			}
			if (oldExtras) {
				extras.clear();
			}
			boolean highlighted = false;
			if (adapter != null) {
				// Reuses the restored view-type map when there is one, otherwise starts an empty
				// map.
				adapter.viewTypes = oldStyleViewTypes != null ? oldStyleViewTypes
						: new SparseArray<Integer>();
				ArrayList<StyleGroup> groups = StyleHelper.buildStyleGroups(styleFormData);
				adapter.setGroups(groups); // 应用模板
				adapter.notifyDataSetChanged(); // 更新列表
				// A highlighted-form jump takes precedence over restoring history or returning to
				// the top.
				highlighted = scrollToHighlightedForm(groups);
			}

			if (!highlighted && listView != null) {
				if (toRestoreHistory) {
					setHistoryState(entry); // 恢复滚动滚动进度
				} else {
					listView.setSelectionFromTop(0, 0); // 回到列表顶部
				}
			}
		}

		// Runs for stale responses too, so the overlay is hidden whichever response arrives.
		showContent();

		if (errorView != null) {
			// INVISIBLE rather than GONE: the error view keeps its layout space while hidden.
			errorView.setVisibility(View.INVISIBLE);
		}

	}

	private void setScrollListenerEnabled(boolean enabled) {
		if (listView != null) {
			listView.setOnScrollListener(enabled ? scrollListener : null);
		}
	}

	/**
	 * Acts only when modelCode is 1 and the scan has not run. Within each group it stops at the
	 * first match: a button form whose first item is a StyleForm7 with DETAIL_COMMENT_REWARD
	 * records the group, and a SIGN_IN form while sign-in is needed records it and ends the whole
	 * scan. E.g. reward button in group 1 and sign-in in group 2 gives position 2. With no match
	 * the list still jumps to 0, and true is returned whenever the scan runs.
	 */
	private boolean scrollToHighlightedForm(ArrayList<StyleGroup> groups) {
		boolean result = false;
		switch (this.modelCode) {
		case 1:
			if (groups == null || groups.isEmpty() || listView == null
					|| formsScanned) {
				break;
			}

			this.formsScanned = true;
			// 找到签到表单后不再查找后面的分组
			boolean signInFound = false;
			int index = 0, size = groups.size();
			for (int index1 = 0; index1 < size && !signInFound; index1++) {
				StyleGroup group = groups.get(index1);
				if (group != null) {
					ArrayList<FormEntity> op = group.forms;
					if (op != null && !op.isEmpty()) {
						int opSize = op.size();
						boolean found = false;
						for (int index2 = 0; index2 < opSize && !found; index2++) {
							FormEntity opData = op.get(index2);
							if (opData != null) {
								switch (opData.style) {
								case OPT_WIDGET_BUTTON:
									ArrayList<StyleForm> items = opData.dataItemList;
									if (items != null && !items.isEmpty()) {
										boolean v = false;
										StyleForm item = items.get(0);
										if (item != null
												&& item instanceof StyleForm7) {
											StyleForm7 form = (StyleForm7) item;
											if (form != null
													&& form.mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD) {
												v = true;
											}
										}
										if (v) {
											found = true;
											index = index1;
										}
									}
									break;
								// DETAIL_WEB copies flower and egg data into extras without
								// marking a match, so scanning continues.
								case DETAIL_WEB:
									ArrayList<StyleForm> items1 = opData.dataItemList;
									if (items1 != null && !items1.isEmpty()) {
										StyleForm item1 = items1.get(0);
										if (item1 != null
												&& item1 instanceof StyleForm8) {
											StyleForm8 form = (StyleForm8) item1;
											setExtraInt("data_num_flower",
													form.flowerNum);
											setExtraInt("data_num_egg",
													form.eggNum);
											setExtraBoolean("data_has_flower",
													form.hasFlower);
											setExtraBoolean("data_has_egg",
													form.hasEgg);
											// Stored as a Serializable Integer, so readers must
											// use getSerializable rather than getInt.
											Integer oldPandaExpression = Integer
													.valueOf(form.oldPandaResType);
											if (this.extras != null) {
												this.extras
														.containsKey("data_old_panda_restype");
												this.extras
														.putSerializable(
																"data_old_panda_restype",
																oldPandaExpression);
											}
										}
									}
									break;

								case SIGN_IN:
									if (NdDataHelper.needSignIn()) {
										found = true;
										signInFound = true;
										index = index1;
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}
			// The matched group index is used directly as the list position.
			listView.setSelection(index);
			result = true;
			break;
		}
		return result;
	}

	/**
	 * A null entry leaves the scroll position unchanged.
	 */
	public void setHistoryState(StyleHistory entry) {
		if (entry != null && listView != null) {
			int position = entry.position;
			int offset = entry.offset;
			listView.setSelectionFromTop(position, offset);
		}
	}

	/**
	 * Takes the top entry when currentIndex is negative, else the one after currentIndex; layer is
	 * lowered even when no entry exists.
	 */
	private StyleHistory popHistoryState() {
		StyleHistory entry = null;

		if (historyStack != null) {
			if (currentIndex < 0) {
				entry = historyStack.pop();
			} else {
				entry = historyStack.remove(currentIndex + 1);
			}
		}

		layer--;

		return entry;
	}

	/**
	 * A PUSH that neither refreshes nor restores scroll, with the clear flag set so restored
	 * extras are emptied.
	 */
	public final void showLoadingStateAt(final int positionFlag, final String url) {
		startLoad(positionFlag, url, LoadMode.PUSH, false, false, false, true);
	}

	/**
	 * keepContent true hides the list and always shows the background image; false leaves the list
	 * visible and shows the image only before the first successful load.
	 */
	private void showLoadingState(boolean keepContent) {
		setRefreshEnable(false);
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		if (loadingImage != null) {
			if (firstLoad) {
				loadingImage.setVisibility(View.VISIBLE);
			} else {
				loadingImage.setVisibility(View.INVISIBLE);
			}
		}
		if (keepContent) {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
		
			if (loadingImage != null) {
				loadingImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only rows currently attached to the list are refreshed.
	 */
	public final void refreshStyleViews() {
		if (listView == null){
			return;
		}
		int count = listView.getChildCount();
		if (count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View v = listView.getChildAt(i);
			if (v == null) {
				continue;
			}
			if (v instanceof StyleView) {
				((StyleView) v).refreshContent();
			}
		}
	}

	/**
	 * 缓存当前状态
	 */
	public final StyleHistory saveHistoryState() {
		if (TextUtils.isEmpty(this.historyKey)) {
			return null;
		}
		int position = 0;
		int top = 0;

		if (listView != null) {
			position = listView.getFirstVisiblePosition();
			View child = listView.getChildAt(0);
			if (child != null && child.getVisibility() == View.VISIBLE) {
				top = child.getTop();
			}
		}
		StyleHistory entry = new StyleHistory(historyKey);
		entry.index = historyIndex;
		entry.position = position;
		entry.offset = top;

		entry.extras = this.extras != null ? new Bundle(this.extras) : null;

		return entry;
	}

	/**
	 * Index -1 with back as the refresh flag, rebake as the back flag and preNeedRefresh as the
	 * clear flag.
	 */
	public final void loadPageByKey(String url, boolean back, boolean rebake,
			boolean preNeedRefresh) {
		this.startLoad(-1, url, LoadMode.PUSH, back, rebake, false,
				preNeedRefresh);
	}

	/**
	 * RESET of the current index and key, always forcing a refresh; back also controls whether
	 * later requests show the overlay.
	 */
	public final void reload(boolean back, boolean keepHistory,
			boolean preNeedRefresh) {
		if (back) {
			showLoadingState(false);
		}

		this.showLoadingOnRefresh = back;
		this.startLoad(currentIndex, currentKey, LoadMode.RESET, true, false,
				keepHistory, preNeedRefresh);
	}

	public final void reload(boolean back, boolean keepHistory) {
		reload(back, keepHistory, false);
	}

	public final void pushUrl(String url) {
		pushPage(-1, url);
	}

	/**
	 * Unlike showLoadingStateAt, this PUSH keeps scroll and does not clear extras.
	 */
	public final void pushPage(int position, String url) {
		startLoad(position, url, LoadMode.PUSH, false, false, true, false);
	}

	public final void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Notifies the adapter so visible rows rebind with the new filter.
	 */
	public void setColorFilter(ColorFilter cf) {
		this.colorFilter = cf;
		notifyAdapterChanged();
	}

	public final void setExtraInt(String name, int value) {
		if (extras != null) {
			extras.containsKey(name);
			extras.putInt(name, value);
		}
	}

	/**
	 * A missing key, or null extras, yields 0.
	 */
	public final int getExtraInt(String name) {
		int value = 0;
		if (extras != null) {
			value = this.extras.getInt(name, 0);
		}
		return value;
	}

	public final void setExtraBoolean(String name, boolean value) {
		if (extras != null) {
			extras.containsKey(name);
			extras.putBoolean(name, value);
		}
	}

	public final boolean getExtraBoolean(String name) {
		boolean value = false;
		if (extras != null) {
			value = this.extras.getBoolean(name, false);
		}
		return value;
	}

	/**
	 * 数据加载成功, 显示内容
	 */
	public final void showContent() {
		setRefreshEnable(true);
		firstLoad = false;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.INVISIBLE);
		}
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	public final StyleListView getListView() {
		return listView;
	}

	/**
	 * 数据加载失败,显示错误页面
	 */
	public final void showErrorView() {
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public void setDrawablePullover(DrawablePullover drawablePullover) {
		this.drawablePullover = drawablePullover;
	}

	public final NdStyleFormData getStyleFormData() {
		return this.styleFormData;
	}

	public void setDataPullover(DataPullover dataPullover) {
		this.dataPullover = dataPullover;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	public void setModelCode(int modelCode) {
		this.modelCode = modelCode;
	}

	public void setOnStyleClickListener(StyleClickListener listener) {
		styleClickListener = new StyleClickWrapper(this, listener);
	}

	@Override
	protected View findTargetView(ViewGroup root, MotionEvent event) {
		return listView;
	}

	public void setStyleViewBuilder(StyleConfig viewBuilder) {
		this.styleViewBuilder = viewBuilder;
	}

	public void setFristStyleViewTopPandding(int padding) {
		this.styleViewTopPadding = padding;
	}

	public void setViewPageDampingSupport(boolean enabled) {
		this.viewPageDampingSupport = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 设置了拦截监听时拦截全部触摸事件
		if (interceptTouchListener != null) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnInterceptTouchListener(
			InterceptTouchListener interceptTouchListener) {
		this.interceptTouchListener = interceptTouchListener;
	}
}
