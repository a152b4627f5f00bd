/*
 * Lets the user tick search filter options for the keyword in the page URL and returns the choices
 * to the caller. onCreate reads the URL and keyword and builds the list with a RefreshDispatcher
 * for progress and status. It then either reuses filter data passed in the extras or pulls it
 * through DataPullover, and both paths end in FilterRequestCallback. clearSelections unticks every
 * option, and confirmSelection returns the keyword and filter data with RESULT_OK. Both do nothing
 * while the list header is refreshing.
 */
package com.baidu.shucheng91.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.view.DispatcherListener;
import com.baidu.shucheng91.common.view.RefreshDispatcher;
import com.baidu.shucheng91.common.view.RefreshListLayout;
import com.baidu.shucheng91.common.view.RefreshListListener;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.search.SearchFilterAdapter;
import com.baidu.shucheng91.zone.style.StyleHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFilterActivity extends BaseActivity {

	private String pageUrl;
	private String keyword;
	/**
	 * Kept apart from searchFilterData.searchFilters: showStatus reads this field, while
	 * clearSelections reads the list inside searchFilterData.
	 */
	ArrayList<NdSearchFilterData.SearchFilter> searchFilters;
	private DataPullover dataCache;

	View emptyView;
	TextView footerView;
	RefreshDispatcher dispatcher;
	RefreshListLayout listLayout;
	SearchFilterAdapter adapter;

	NdSearchFilterData searchFilterData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_filter_layout);
		initData();
		initViews();
		// Filter data passed in by the caller takes priority and skips the pull. The callback is
		// invoked directly with the act index and a null third argument.
		searchFilterData=getFilterArgs();
		if(searchFilterData==null){
			if (dispatcher != null) {
				dispatcher.showProgress(true);
				dispatcher.setVisibility(View.VISIBLE);
			}
			loadFilters(0);		
		}else{
			int index = StyleHelper.getActIndex(pageUrl);
			final FilterRequestCallback callback = new FilterRequestCallback(this, 0);
			callback.onDataPulled(index, searchFilterData, null);
		}
	}

	private void initData() {
		dataCache = new DataPullover();
		adapter = new SearchFilterAdapter(this);
		pageUrl = getUrl();
		// The keyword is read from the "keyword" parameter of the page URL and handed back
		// unchanged by confirmSelection.
		keyword = Utils.parseUrlParams(pageUrl).get("keyword");
	}

	private Bundle getArgs() {
		final Intent intent = getIntent();
		return intent != null ? intent.getExtras() : null;
	}

	private String getUrl() {
		final Bundle args = getArgs();
		return args != null ? args.getString("url") : null;
	}

	private NdSearchFilterData getFilterArgs() {
		final Bundle args = getArgs();
		if(args!=null){
			Serializable serializable=args.getSerializable(S_SEARCHFILTER_ARGS);
			// An extra under S_SEARCHFILTER_ARGS that is not NdSearchFilterData is ignored, so the
			// data is pulled instead.
			if(serializable!=null&&serializable instanceof NdSearchFilterData)
				return (NdSearchFilterData) serializable;
		}
		return null;
	}

	private void initViews() {
		TextView tv_topbar_title = (TextView) findViewById(R.id.title);
		tv_topbar_title.setText(R.string.searchfilter_fragment_title);
		TextView rightview = (TextView) findViewById(R.id.status_bar_action);
		rightview.setBackgroundResource(R.drawable.orange_button_selector);			
		rightview.setText("");
		rightview.setOnClickListener(clickListener);
		
		emptyView = findViewById(R.id.common_empty_view);
		emptyView.setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_forward).setOnClickListener(clickListener);

		footerView = (TextView) View.inflate(this, R.layout.common_footer_more, null);

		View listHeader = View.inflate(this, R.layout.list_title, null);
		TextView headerText = (TextView) listHeader.findViewById(R.id.text);
		headerText.setText(R.string.search_filter_text);
		dispatcher = new RefreshDispatcher(this);
		dispatcher.setOnDispatcherListener(dispatcherListener);
		// The dispatcher starts invisible. It is shown while onCreate loads or by showStatus, and
		// stopRefreshing hides it again.
		dispatcher.setVisibility(View.INVISIBLE);
		dispatcher.setContentView(listHeader);
		RefreshListLayout listLayout = this.listLayout = (RefreshListLayout) findViewById(R.id.list_layout);
		listLayout.setDivider(null);
		listLayout.setDividerHeight(0);
		listLayout.setOnRefreshListListener(refreshListener);
		// Pulling down on the header is disabled. The header-refreshing state still blocks
		// clearSelections and confirmSelection through isListLoading.
		listLayout.disableHeaderRefresh();
		listLayout.addView(dispatcher, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	void loadFilters(int selectType) {
		// dataCache is null after onDestroy, so a late call does nothing.
		if (dataCache != null) {
			int index = StyleHelper.getActIndex(pageUrl);
			// Cached content for the same act index and page (its keyword) is looked up first and passed
			// to pull together with the request URL.
			String content = dataCache.getCachePath(DataPullover.ActionType.ACT, index, pageUrl, null, NdSearchFilterData.class);
			dataCache.pull(DataPullover.ActionType.ACT, index, UrlBuilder.build(pageUrl), NdSearchFilterData.class, null, content,
					new FilterRequestCallback(this, selectType), false);
		}
	}

	void showStatus(boolean selectTypeCode) {
		// When true, the content view is shown with a loading toast. Otherwise the toast appears
		// only if searchFilters has entries, and if not, the dispatcher's top view is shown.
		if (selectTypeCode) {
			if (dispatcher != null) {
				dispatcher.showContent();
				dispatcher.setVisibility(View.VISIBLE);
			}
			ToastHelper.show(R.string.module_loading);
		} else if (searchFilters != null && !searchFilters.isEmpty()) {
			ToastHelper.show(R.string.module_loading);
		} else if (dispatcher != null) {
			dispatcher.showTopView();
			dispatcher.setVisibility(View.VISIBLE);
		}
	}

	final void stopRefreshing() {
		if (dispatcher != null) {
			dispatcher.hideContent();
			dispatcher.hideTopView();
			dispatcher.hideProgress();
			dispatcher.setVisibility(View.INVISIBLE);
		}
		if (listLayout != null) {
			listLayout.finishHeaderRefresh();
		}
	}

	private boolean isListLoading() {
		return listLayout != null && listLayout.isHeaderRefreshing();
	}
	
	final void goBack() {
		finish();
	}

	final void clearSelections() {
		// While a refresh is running, the selections are left untouched.
		if (isListLoading()){
			return;
		}
		if(searchFilterData==null||adapter==null){
			return;
		}

		final ArrayList<NdSearchFilterData.SearchFilter> searchFilters = searchFilterData.searchFilters;
		if (searchFilters != null && !searchFilters.isEmpty()) {
			final int size = searchFilters.size();
			for (int i = 0; i < size; i++) {
				final NdSearchFilterData.SearchFilter searchFilter = searchFilters.get(i);
				if(searchFilter==null){
					continue;
				}
				final ArrayList<NdSearchFilterData.SearchFilterInfo> searchFilterInfos 
									= searchFilter.searchFilterInfos;
				if(searchFilterInfos != null && !searchFilterInfos.isEmpty()){
					int infoCount = searchFilterInfos.size();
					for(int j=0;j<infoCount;j++){
						final NdSearchFilterData.SearchFilterInfo info=searchFilterInfos.get(j);
						if(info==null){
							continue;
						}
						// In a RADIO filter with entry 2 selected, the inner loop clears it and
						// stops at 2. For any other select model it runs through every entry.
						if(info.isSelected){
							info.isSelected=false;
							// a radio filter has at most one selected entry
							if(searchFilter.selectModel==NdDataConst.SelectModel.RADIO){
								break;
							}
						}
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	final void confirmSelection() {
		if (isListLoading()) {
			return;
		}
		// Without filter data no result is set before finishing.
		if (searchFilterData != null) {
			Intent data = new Intent();
			data.putExtra(S_KEYWORD_ARGS, keyword);
			data.putExtra(S_SEARCHFILTER_ARGS, searchFilterData);
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releasing and nulling the cache turns any later loadFilters call into a no-op.
		if (dataCache != null) {
			dataCache.release();
			dataCache = null;
		}
		super.onDestroy();
	}


	@Override
	public void finish() {
		// Every finish goes through the base class's finish(true) variant.
		super.finish(true);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch ( keyCode ) {
		// The back key goes through goBack, which finishes without setting a result, unlike
		// confirmSelection.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}
	
    private View.OnClickListener clickListener = new FilterClickListener(this);
    
    private DispatcherListener dispatcherListener = new DispatcherCallback(this);
	
	private RefreshListListener refreshListener = new RefreshCallback(this);
	
	/**
	 * S_SEARCHFILTER_ARGS is both read from the launching extras and written to the result, while
	 * S_KEYWORD_ARGS is only written to the result.
	 */
	public static final String S_KEYWORD_ARGS = "args_keyword";
	public static final String S_SEARCHFILTER_ARGS = "args_filter";
}
