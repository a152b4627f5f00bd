/*
 * Shows the filter options for a search URL, lets the user toggle, reset or confirm them, and
 * returns the keyword and filter set as the activity result. The keyword is read from the URL's
 * query parameters. Options come either from a filter set passed in the "args_filter" extra, shown
 * at once, or from a network request through the data puller. FilterRequestCallback delivers data;
 * onLoadFailed and onLoadFinished switch the dispatcher between loading, error, empty and hidden
 * states. Reset and confirm are ignored while a refresh is running.
 */
package com.nd.android.pandareader.zone.search;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.ToastHelper;
import com.nd.android.pandareader.common.UrlHelper;
import com.nd.android.pandareader.common.data.DataPullover;
import com.nd.android.pandareader.common.data.RequestType;
import com.nd.android.pandareader.common.view.RefreshDispatcher;
import com.nd.android.pandareader.common.view.RefreshDispatcherListener;
import com.nd.android.pandareader.common.view.RefreshListLayout;
import com.nd.android.pandareader.common.view.RefreshListListener;
import com.nd.android.pandareader.download.UrlParams;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdSearchFilterData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SearchFilterActivity extends BaseActivity {
	
	private DataPullover dataPullover ;
	
	
	FilterAdapter filterAdapter ;
	
	/**上个页面请求的URL*/
	private String url ;
	
	/**上个页面输入的关键字*/
	String keyword ;
	
	/**上个页面已选择的筛选项*/
	NdSearchFilterData filterData ;
	
	/**翻页的条目*/
	ArrayList<NdSearchFilterData.SearchFilter> searchFilters;
	
	/**
	 * Hidden in onCreate; its visibility is presumably changed by the helper classes once data
	 * arrives, as nothing here shows it.
	 */
	View toolbar ;
	
	private View.OnClickListener clickListener = new FilterClickListener(this) ;
	
	/**分页刷新相关*/
	RefreshDispatcher dispatcher ;
	RefreshListLayout refreshLayout ;
	
	TextView footerView ;
	
	/**下拉分页控制*/
	private RefreshDispatcherListener dispatcherListener = new FilterDispatcherListener(this) ;
	/**上拉翻页控制*/
	private RefreshListListener refreshListener = new FilterRefreshListener(this) ;
			
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState ) ;
		
		setContentView( R.layout.layout_search_filter ) ;
		
		dataPullover = new DataPullover() ;
		
		filterAdapter = new FilterAdapter(this) ;
		
		Bundle bundle = getIntentExtras() ;
		url = bundle == null ? null : bundle.getString("url") ;
		
		// 从链接参数中查找关键字（忽略大小写）
		ContentValues values = UrlParams.parse(url) ;
		String keywordValue = null ;
		// The first parameter whose name equals "keyword" ignoring case wins, so "KeyWord" and
		// "KEYWORD" both match; with no match or no URL the keyword stays null.
		if( values != null && values.size() > 0 ){
			Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator() ;
			if( iterator != null ){
				while( iterator.hasNext() ){
					Map.Entry<String, Object> entry = iterator.next() ;
					if( entry != null && !TextUtils.isEmpty( entry.getKey() )
							&& entry.getKey().toLowerCase( Locale.getDefault() ).equals( "keyword".toLowerCase( Locale.getDefault() ) ) ){
						keywordValue = entry.getValue().toString() ;
						break ;
					}
				}
			}
		}
		keyword = keywordValue ;
		
		TextView idNameLabel = (TextView) findViewById( R.id.name_label );
		idNameLabel.setText( R.string.search_filter );
		
		TextView commonBack = (TextView) findViewById( R.id.common_back );
		commonBack.setBackgroundResource( R.drawable.btn_topbar_back_selector );
		commonBack.setText("");
		commonBack.setOnClickListener( clickListener );
		
		toolbar = findViewById( R.id.toolbar ) ;
		toolbar.setVisibility( View.GONE );
		
		findViewById( R.id.btn_reset ).setOnClickListener( clickListener ) ;
		findViewById( R.id.btn_confirm ).setOnClickListener( clickListener ) ;
		
		footerView = (TextView) View.inflate( this, R.layout.layout_search_filter_footer, null ) ;
		
		View noneView = View.inflate( this, R.layout.layout_none, null ) ;
		TextView noneText = (TextView) noneView.findViewById( R.id.none ) ;
		noneText.setText( R.string.search_filter_none ) ;
		
		
		/**初始化分页组件*/
		dispatcher = new RefreshDispatcher( this ) ;
		dispatcher.setOnDispatcherListener( dispatcherListener ) ;
		
		// The dispatcher covers the list as an overlay and stays invisible until a load or failure
		// needs it shown.
		dispatcher.setVisibility( View.INVISIBLE ) ;
		dispatcher.setEmptyView( noneView ) ;
		
		refreshLayout = (RefreshListLayout) findViewById(R.id.refreshListLayout) ;
		
		refreshLayout.setDivider( null );
		refreshLayout.setDividerHeight( 0 );
		refreshLayout.setOnRefreshListListener( refreshListener ) ;
		refreshLayout.startRefresh() ;

		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) ;
		
		refreshLayout.addView( dispatcher, params ) ;
		
		
		filterData = null ;
		
		bundle = getIntentExtras() ;
		Serializable serializable = bundle == null ? null : bundle.getSerializable( "args_filter" ) ;
		if( serializable != null ){
			if( serializable instanceof NdSearchFilterData ){
				filterData = (NdSearchFilterData) serializable ;
			}
		}
		
		// Without passed-in filters the loading state is shown and the list is requested from the
		// start; with them, the same callback used for network results is fed the data directly at
		// index 0, so both paths fill the list the same way.
		if( filterData == null ){
			if( dispatcher != null ){
				dispatcher.setLoading( true ) ;
				dispatcher.setVisibility( View.VISIBLE ) ;
			}
			
			requestFilters( 0 ) ;
			
		}else{
			
			//从上个页面传入的数据直接填充
			StyleHelper.getStyleId(url) ;
			new FilterRequestCallback(this, 0).onLoaded(filterData) ;
		}
	}
	
	/**
	 * 获取Activity传递的参数
	 */
	private final Bundle getIntentExtras(){
		
		Intent intent = getIntent() ;
		Bundle bundle = intent == null ? null : intent.getExtras() ;
		return bundle ;
	}
	
	/**
	 * 请求筛选列表
	 */
	final void requestFilters( int startIndex ){

		if( dataPullover != null ){
			// The style id read from the URL serves both as the request id and in the sign;
			// startIndex is handed only to the callback.
			int styleId = StyleHelper.getStyleId(url) ;

			String requestUrl = UrlHelper.toRequestUrl(url) ;
			String sign = DataPullover.buildSign(RequestType.ACT, styleId, null, null, NdSearchFilterData.class) ;
			dataPullover.request( RequestType.ACT, styleId, requestUrl, NdSearchFilterData.class, null, sign, new FilterRequestCallback(this, startIndex), false);
		}
	}
	
	/**
	 * 请求失败的提示
	 */
	static void onLoadFailed( SearchFilterActivity activity, boolean showErrorView ){
		// Three outcomes: a requested error view shows it with a toast; otherwise, if rows are
		// already loaded, only a toast appears and the list stays; with no rows, the empty view is
		// shown.
		if( showErrorView ){
			if( activity.dispatcher != null ){
				activity.dispatcher.showErrorView() ;
				activity.dispatcher.setVisibility( View.VISIBLE ) ;
			}
			ToastHelper.show( R.string.network_error ) ;
			
		}else if( activity.searchFilters != null && !activity.searchFilters.isEmpty() ){
			ToastHelper.show( R.string.network_error ) ;
			
		}else if( activity.dispatcher != null ){
			activity.dispatcher.showEmptyView() ;
			activity.dispatcher.setVisibility( View.VISIBLE ) ;
		}
	}
	
	/**
	 * 请求结束，隐藏加载状态
	 */
	static void onLoadFinished( SearchFilterActivity activity ){
		// Clears every dispatcher state and hides it, then ends the pull-to-refresh, whatever the
		// load result.
		if( activity.dispatcher != null ){
			activity.dispatcher.hideErrorView() ;
			activity.dispatcher.hideEmptyView() ;
			activity.dispatcher.hideLoading() ;
			activity.dispatcher.setVisibility( View.INVISIBLE ) ;
		}
		
		if( activity.refreshLayout != null ){
			activity.refreshLayout.stopRefresh() ;
		}
	}
	
	final boolean isRefreshing(){
		return refreshLayout != null && refreshLayout.isRefreshing() ;
	}
	
	/**
	 * 清除所有已选择的筛选项
	 */
	static void resetFilters( SearchFilterActivity activity ){
		// Clears the selection flag on every option of the current filter data, in place, then
		// redraws the list. For RADIO filters the scan stops after the first selected option.
		if( !activity.isRefreshing() && activity.filterData != null && activity.filterAdapter != null ){
			ArrayList<NdSearchFilterData.SearchFilter> filters = activity.filterData.searchFilters ;
			if( filters != null && !filters.isEmpty() ){
				for( int i = 0, length = filters.size(); i < length; i++ ){
					NdSearchFilterData.SearchFilter filter = filters.get(i) ;
					if( filter != null ){
						ArrayList<NdSearchFilterData.SearchFilterInfo> infos = filter.searchFilterInfos ;
						if( infos != null && !infos.isEmpty() ){
							for( int j = 0, end = infos.size(); j < end; j++ ){
								NdSearchFilterData.SearchFilterInfo info = infos.get(j) ;
								if( info != null && info.isSelected ){
									info.isSelected = false ;
									if( filter.selectModel == NdDataConst.SelectModel.RADIO ){
										break ;
									}
								}
							}
						}
					}
				}
			}
			activity.filterAdapter.notifyDataSetChanged() ;
		}
	}
	
	/**
	 * 确认筛选，把关键字与筛选项返回上个页面
	 */
	static void confirmFilters( SearchFilterActivity activity ){
		// Does nothing while refreshing. Without filter data no result is set, so the caller
		// receives the default cancelled result and onActivityResult in SearchActivity ignores it.
		if( !activity.isRefreshing() ){
			if( activity.filterData != null ){
				Intent intent = new Intent() ;
				// These extra names match the ones SearchActivity.onActivityResult reads.
				intent.putExtra( "args_keyword", activity.keyword ) ;
				intent.putExtra( "args_filter", activity.filterData ) ;
				activity.setResult( RESULT_OK, intent ) ;
			}
			activity.finish() ;
		}
	}

	@Override
	protected void onResume() {
		super.onResume() ;
	}
	
	@Override
	public void onSkinChanged(boolean mode) {
		super.onSkinChanged(mode) ;
	}

	@Override
	protected void onPause() {
		super.onPause() ;
	}
	
	@Override
	protected void onDestroy() {

		if( dataPullover != null ){
			dataPullover.release() ;
			dataPullover = null ;
		}


		super.onDestroy() ;
	}


	@Override
	public void finish() {
		super.finish();

	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		
		 // Back finishes the screen and consumes the key without setting a result; other keys go
		 // to the superclass.
		 boolean flag = false ;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:					//返回键
			finish() ;
			flag = true ;
			break;
		}
		
		
		return flag || super.onKeyDown(keyCode, event) ;
	}

}
