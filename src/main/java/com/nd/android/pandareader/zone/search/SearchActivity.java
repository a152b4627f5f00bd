/*
 * Provides the search screen: a text box with a clear button, an action button that switches
 * between search and cancel, a suggestion list showing history and delayed suggestions, and a
 * style layout showing results. onCreate computes how many list rows fit on screen, builds the
 * shared pullers and observer, and wires them into the result layout, the header form view and the
 * suggestion list. Typing runs onInputChanged, which swaps the visible panel, reloads history and
 * queues a suggestion request. A search saves the keyword to history and loads the result URL. A
 * filter screen started with request code 20414 returns a keyword and filter set, which
 * onActivityResult turns into a filtered result URL.
 */
package com.nd.android.pandareader.zone.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.UrlHelper;
import com.nd.android.pandareader.common.data.DataCallback;
import com.nd.android.pandareader.common.data.DataPullover;
import com.nd.android.pandareader.common.data.DrawablePullover;
import com.nd.android.pandareader.common.data.RequestType;
import com.nd.android.pandareader.util.DisplayUtils;
import com.nd.android.pandareader.util.skin.ProviderRegistry;
import com.nd.android.pandareader.view.popup.DefaultPopup;
import com.nd.android.pandareader.view.popup.SuggestionPopup;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.StyleDrawableObserver;
import com.nd.android.pandareader.zone.style.StyleViewBuilder;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.style.view.StyleViewCallback;
import com.nd.android.pandareader.zone.style.view.form.StyleWinMixFormView;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.netprotocol.NdStyleFormData;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Most fields are package-visible so the separate listener, handler and callback classes, which
 * each take this activity in their constructor, can reach them through the static helpers below.
 */
public class SearchActivity extends BaseStyleActivity implements SearchContract {

	EditText searchInput;
	View clearButton;

	/** Style视图构建工厂 **/
	private StyleViewBuilder styleViewBuilder;

	/** 接口拉取器 **/
	DataPullover dataPullover;

	/** 图片拉取器 **/
	private DrawablePullover drawablePullover;

	/** 图片回调更新 **/
	private StyleDrawableObserver styleDrawableObserver;

	private FrameLayout container;

	StyleWinMixFormView formView;

	/** 联想词弹层 */
	SuggestionPopup suggestionPopup;

	SuggestionAdapter suggestionAdapter;

	/** 搜索结果 **/
	StyleLayout styleLayout;

	/** 请求页面总数据 */
	DataCallback<NdStyleFormData> dataCallback = new SearchDataCallback(this);

	private ViewGroup rootView;

	Handler delayHandler = new SearchDelayHandler(this);

	/** Style回调接口 **/
	private StyleViewCallback styleViewCallback = new SearchStyleViewCallback(this);

	/** Style点击事件 **/
	private StyleClickListener styleClickListener = new SearchStyleClickListener(this);

	/** ListView item点击事件 **/
	private AdapterView.OnItemClickListener itemClickListener = new SearchItemClickListener(this);

	private View.OnClickListener clearClickListener = new SearchClearClickListener(this);

	/** 恢复默认热词布局 */
	View.OnClickListener cancelClickListener = new SearchCancelClickListener(this);

	Handler messageHandler = new SearchMessageHandler(this);

	/**
	 * Number of suggestion rows that fit between the status bar and the bottom bar; history lists
	 * are trimmed to this count.
	 */
	int pageSize;

	TextView actionButton;

	View.OnClickListener searchClickListener = new SearchClickListener(this);

	private int itemHeight;

	private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

	private View.OnFocusChangeListener focusChangeListener = new SearchFocusChangeListener(this);

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Inside the activity group the layout is only inflated into rootView and never set as
		// content, so every later findViewById goes through the override below.
		if (isInPandareaderActivityGroup()) {
			this.rootView = (ViewGroup) View.inflate(this, R.layout.layout_search, null);

		} else {
			setContentView(R.layout.layout_search);

			this.rootView = (ViewGroup) findViewById(R.id.root_view_id);
		}

		// 获取页面可用的高度
		int realHeight = getResources().getDisplayMetrics().heightPixels;

		// Usable height is corrected for one device model by a fixed 60 pixels and for another by
		// the navigation bar height.
		if (Build.MODEL.equals("Kindle Fire")) {
			realHeight -= 60;
		} else if (Build.DEVICE.equals("grouper")) {
			realHeight -= DisplayUtils.getNavigationBarHeight();
		}

		// 获取顶部状态栏高度
		int statusBarHeight = StatusBarUtil.getStatusBarHeight( this );

		// 底部栏高度
		int bottomBarHeight = (int) ( DisplayUtils.applyDimension( 1, 98f ) + 0.5 );

		// 每条高度
		itemHeight = (int) ( DisplayUtils.applyDimension( 1, 55f ) + 0.5 );

		// Integer division floors the row count. If the bar comes out at 294 px and each item at
		// 165 px, a 1920-pixel screen with a 72-pixel status bar gives (1920 - 72 - 294) / 165 = 9
		// rows.
		pageSize = ( realHeight - statusBarHeight - bottomBarHeight ) / itemHeight;

		styleViewBuilder = new StyleViewBuilder();
		dataPullover = new DataPullover();
		drawablePullover = new DrawablePullover();
		styleDrawableObserver = StyleDrawableObserver.getInstance();
		// Binds this activity's data puller statically so style views built by the builder can
		// issue requests through it.
		StyleViewBuilder.bindDataPullover( dataPullover, null );

		suggestionAdapter = new SuggestionAdapter(this);
		suggestionAdapter.setItemHeight(itemHeight);

		styleLayout = (StyleLayout) findViewById( R.id.style_content );
		styleLayout.setStyleViewBuilder( styleViewBuilder );
		styleLayout.setStyleViewCallback( styleViewCallback );
		styleLayout.setDataPullover( dataPullover );
		styleLayout.setDrawablePullover( drawablePullover );
		styleLayout.setStyleDrawableObserver( styleDrawableObserver );
		styleLayout.setOnStyleClickListener( styleClickListener );
		styleLayout.setModelCode(3);
		styleLayout.setFristStyleViewTopPandding( DisplayUtils.dpToPx( 14f ) );

		ProviderRegistry.getInstance().applyStyle(styleLayout, 128, false);

		container = (FrameLayout) findViewById( R.id.container );

		formView = new StyleWinMixFormView(this);
		formView.setDataPullover( dataPullover );
		formView.setDrawablePullover( drawablePullover );
		formView.setStyleDrawableObserver( styleDrawableObserver );
		formView.setOnStyleClickListener( styleClickListener );

		suggestionPopup = new DefaultPopup();
		ListView popView = suggestionPopup.createView(this);
		suggestionPopup.setDivider(getResources().getDrawable(R.drawable.line_rank_style_repeat));

		suggestionPopup.setup();
		suggestionPopup.setOnItemClickListener(itemClickListener);
		// The form view sits as a header above the suggestion rows; onInputChanged removes it once
		// the user types.
		suggestionPopup.setHeaderView(formView);
		suggestionPopup.setAdapter(suggestionAdapter);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		container.addView(popView, params);

		clearButton = findViewById( R.id.clear );
		clearButton.setOnClickListener( clearClickListener );

		actionButton = (TextView) findViewById( R.id.right );
		ProviderRegistry.getInstance().applyTextStyle(actionButton, false);

		searchInput = (EditText) findViewById( R.id.input );
		if ( "GT-I9200".equalsIgnoreCase( Build.MODEL ) )
		{
			searchInput.setHint( R.string.hite_search_specify );
		}

		// 文本框输入监听
		TextWatcher textWatcher;
		// With suggestions turned off in the app config a plain watcher is used instead, so no
		// suggestion requests are queued from typing.
		if( AppConfig.getInstance().isSuggestEnabled() ){
			textWatcher = new SearchTextWatcher(this, searchInput);
		}else{
			textWatcher = new SimpleTextWatcher(this, (byte) 0) ;
		}
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnEditorActionListener( editorActionListener );
		searchInput.setOnFocusChangeListener( focusChangeListener );

		// 如果有搜索关键字，则直接去搜索
		Intent searchintent = getIntent();
		Bundle bundleIn = searchintent == null ? null : searchintent.getExtras();
		String strKeywrodIn = bundleIn == null ? null : bundleIn.getString( "keyword" );
		// A non-empty "keyword" extra fills the box and searches at once by clicking the action
		// button; otherwise the box is emptied and focused for typing.
		if (!TextUtils.isEmpty(strKeywrodIn)) {
			setInputText(strKeywrodIn);
			triggerSearch();

		} else {
			setInputText("");

			if (isInPandareaderActivityGroup()) {
				DisplayUtils.showSoftInput(this, searchInput);

			} else {
				if (searchInput != null) {
					searchInput.requestFocus();
				}
			}
		}
	}

	/**
	 * 获取输入框文本，为空时返回null
	 */
	static String getInputText( SearchActivity activity ) {
		// Returns null rather than an empty string when the box is missing or empty, so callers
		// test for null only.
		return activity.searchInput != null && !TextUtils.isEmpty(activity.searchInput.getText())
				? activity.searchInput.getText().toString() : null;
	}

	static void updateInputText( SearchActivity activity, String text ) {
		activity.setInputText( text );
	}

	private void setInputText( final String text )
	{
		if ( searchInput != null )
		{
			searchInput.setText( text );
		}
	}

	static void hideSuggestion( SearchActivity activity ) {
		activity.setSuggestionHidden( true );
	}

	final void setSuggestionHidden( boolean hidden )
	{
		if ( suggestionPopup != null )
		{
			suggestionPopup.setVisibility( hidden ? View.GONE : View.VISIBLE );
		}
	}

	static void showStyleLayout( SearchActivity activity ) {
		activity.setStyleLayoutVisible( true );
	}

	final void setStyleLayoutVisible( boolean visible )
	{
		if ( styleLayout != null )
		{
			styleLayout.setVisibility( visible ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Runs whatever click listener the action button holds right now; onInputChanged sets that to
	 * the search listener once the box has text, and to the cancel listener when it is empty.
	 */
	final void triggerSearch() {
		if (actionButton != null) {
			actionButton.performClick();
		}
	}

	/**
	 * 请求联想词
	 */
	static void requestSuggestion( SearchActivity activity, String keyword ) {
		// Does nothing for an empty keyword or once onDestroy has cleared the puller. The sign is
		// built from the same request type, id and result class as the request, and the response
		// goes to dataCallback.
		if (activity.dataPullover != null && !TextUtils.isEmpty(keyword)) {
			String url = buildSearchUrl(new StringBuilder(String.valueOf(actionBaseUrl)).append(5002).toString(), keyword);
			Bundle bundle = buildKeywordBundle(keyword);
			String sign = DataPullover.buildSign(RequestType.ACT, 5002, null, null, NdStyleFormData.class);
			SearchRequestArgs args = new SearchRequestArgs();
			args.bundle = bundle;
			activity.dataPullover.request(RequestType.ACT, 5002, UrlHelper.toRequestUrl(url), NdStyleFormData.class, args, sign,
					activity.dataCallback, false);
		}
	}

	/**
	 * 保存搜索记录并加载搜索结果
	 */
	static void search( SearchActivity activity, String keyword ) {
		// Empty keywords are ignored entirely, so neither history nor results change.
		if (!TextUtils.isEmpty(keyword)) {
			SearchHistoryStore store = null;
			// A history store failure is only logged; the finally block still closes the store and
			// the search goes on to load results.
			try {
				store = new SearchHistoryStore();
				store.open();
				store.save(keyword);
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (store != null) {
					store.close();
				}
			}

			if (activity.styleLayout != null) {
				String url = buildSearchUrl(StyleViewBuilder.getConfig("searchurl"), keyword);
				Bundle bundle = buildKeywordBundle(keyword);

				// Putting a null filter clears any filter set from an earlier filtered search, so
				// a fresh search starts unfiltered.
				Bundle argBundle = new Bundle();
				argBundle.putSerializable("args_filter", null);
				activity.styleLayout.setArguments(argBundle);
				activity.styleLayout.loadUrl(url, bundle);
			}
		}
	}

	/**
	 * 组织Url链接
	 * 
	 * @return 新的链接
	 */
	static String buildSearchUrl( final String url, final String keyword )
	{
		// String.valueOf turns a null base into the text "null". URLEncoder.encode without a
		// charset uses the platform default encoding and turns spaces into "+", so keyword "a b"
		// appends "&KeyWord=a+b".
		return new StringBuilder( String.valueOf( url ) ).append( "&KeyWord=" ).append( URLEncoder.encode( keyword ) ).toString();
	}

	/**
	 * 将关键字封装为Bundle，关键字为空时返回null
	 */
	private static final Bundle buildKeywordBundle( final String keyword )
	{
		if ( !TextUtils.isEmpty( keyword ) )
		{
			Bundle bundle = new Bundle();
			bundle.putString( "keyword", keyword );

			return bundle;
		}

		return null;
	}

	/**
	 * 输入内容变化：切换按钮状态，刷新历史记录与联想
	 */
	static void onInputChanged( SearchActivity activity, Editable editable ) {
		// Called on each text change: it toggles the action button between search and cancel and
		// shows the clear button only when there is text.
		boolean hasText = editable != null && editable.length() > 0;

		if (activity.actionButton != null) {
			activity.actionButton.setText(hasText ? R.string.search : R.string.cancel);
			activity.actionButton.setOnClickListener(hasText ? activity.searchClickListener : activity.cancelClickListener);
		}

		if (activity.clearButton != null) {
			activity.clearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
		}

		// Any edit shows the suggestion list and hides the result layout, even after results were
		// shown.
		activity.setSuggestionHidden(false);
		activity.setStyleLayoutVisible(false);

		String text = editable != null ? editable.toString() : "";

		if (activity.suggestionAdapter != null) {
			if (activity.suggestionPopup != null && activity.formView != null) {
				activity.suggestionPopup.removeHeaderView(activity.formView);
			}

			activity.suggestionAdapter.setKeyword(text);

			// History rows are loaded for the current text. Only when the box is empty and history
			// exists is an extra clear-history row appended, before trimming to pageSize, so the
			// trim can drop that row when history fills the page.
			ArrayList<SearchItem> items = SearchHistoryHelper.toItems(1, SearchHistoryHelper.load(text));
			if (TextUtils.isEmpty(text) && items != null && !items.isEmpty()) {
				items.add(new SearchItem(3, ApplicationInit.context.getString(R.string.clear_search_history)));
			}

			activity.suggestionAdapter.setData(SearchHistoryHelper.trim(items, activity.pageSize));
			activity.suggestionAdapter.notifyDataSetChanged();

			// Removing pending messages first and posting a new one 300 ms later debounces typing:
			// a burst of keystrokes leaves only the last text queued for a suggestion request.
			if (!TextUtils.isEmpty(text) && AppConfig.getInstance().isSuggestEnabled() && activity.delayHandler != null) {
				activity.delayHandler.removeMessages(10000);
				Message message = activity.delayHandler.obtainMessage(10000, new SuggestionRequest(activity, text));
				activity.delayHandler.sendMessageDelayed(message, 300L);
			}
		}
	}

	@Override
	public View findViewById( int id )
	{
		// In activity-group mode the views live under rootView, not in the window, so lookups must
		// search that tree.
		return ( isInPandareaderActivityGroup() && rootView != null ) ? rootView.findViewById( id ) : super.findViewById( id );
	}

	@Override
	public View getRootView()
	{
		return rootView;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (styleLayout != null) {
			styleLayout.resume();
		}
	}

	@Override
	public void onSkinChanged(boolean isSwitchToNight) {
		super.onSkinChanged(isSwitchToNight);

		if (formView != null) {
			// The form view is reapplied with the same style call used for the result layout in
			// onCreate, and the adapter is refreshed so rows redraw in the new skin.
			ProviderRegistry.getInstance().applyStyle(formView, 128, false);
		}

		if( suggestionAdapter != null ){
			suggestionAdapter.notifyDataSetChanged() ;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 隐藏键盘
		DisplayUtils.hideSoftInput(searchInput);

		if (styleLayout != null) {
			styleLayout.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the result layout first, then the builder, pullers and observer, and nulls each
		// so static helpers called late see null and skip their work; super.onDestroy runs last.
		if (styleLayout != null) {
			styleLayout.release();
		}

		if (styleViewBuilder != null) {
			styleViewBuilder.release();
			styleViewBuilder = null;
		}

		if (dataPullover != null) {
			dataPullover.release();
			dataPullover = null;
		}

		if (drawablePullover != null) {
			drawablePullover.cancelAll();
			drawablePullover.cancelPending();
			drawablePullover.release();
			drawablePullover = null;
		}

		if (styleDrawableObserver != null) {
			styleDrawableObserver.release();
			styleDrawableObserver = null;
		}

		super.onDestroy();
	}

	/**
	 * 从筛选页面回来
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Only request code 20414 with RESULT_OK, a non-empty keyword and an NdSearchFilterData
		// payload leads to a reload; other results for this code are ignored, and other codes go
		// to the superclass.
		case 20414:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					// 关键字
					String keyword = intent.getStringExtra("args_keyword");
					// 筛选
					Serializable filterSerializable = intent.getSerializableExtra("args_filter");

					if (!TextUtils.isEmpty(keyword) && filterSerializable != null
							&& filterSerializable instanceof NdSearchFilterData) {

						NdSearchFilterData datas = (NdSearchFilterData) filterSerializable;
						if (TextUtils.isEmpty(keyword)) {
							return;
						}

						if (datas != null && datas.searchFilters != null && !datas.searchFilters.isEmpty()) {
							// 获取搜索链接
							String url = StyleViewBuilder.getConfig("searchurl");
							StringBuilder urlBuilder = new StringBuilder(buildSearchUrl(url, keyword));

							NdSearchFilterData.SearchFilter filter;
							NdSearchFilterData.SearchFilterInfo info;
							// Appends the href of each selected option to the base search URL. For
							// a RADIO filter the inner loop stops at the first selected option, so
							// with selected hrefs "s=1" and "s=2" only "&s=1" is added; other
							// filters add both. Filters with nothing selected add nothing.
							for (int i = 0, length = datas.searchFilters.size(); i < length; i++) {
								filter = datas.searchFilters.get(i);
								if (filter != null && filter.searchFilterInfos != null && !filter.searchFilterInfos.isEmpty()) {
									for (int j = 0, end = filter.searchFilterInfos.size(); j < end; j++) {
										info = filter.searchFilterInfos.get(j);
										if (info != null && info.isSelected) {
											if (!TextUtils.isEmpty(info.href)) {
												urlBuilder.append("&").append(info.href);
											}
											if (filter.selectModel == NdDataConst.SelectModel.RADIO) {
												break;
											}
										}
									}
								}
							}

							String forwardUrl = urlBuilder.toString();

							Bundle bundle = buildKeywordBundle( keyword );
							if ( !TextUtils.isEmpty( forwardUrl ) && styleLayout != null){

								Bundle argBundle = new Bundle() ;
								// The chosen filter set travels with the layout's arguments,
								// unlike a plain search, which clears it.
								argBundle.putSerializable("args_filter", datas);
								styleLayout.setArguments(argBundle);
								styleLayout.loadUrl( forwardUrl, bundle );
							}
						}
					}
				}

			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
