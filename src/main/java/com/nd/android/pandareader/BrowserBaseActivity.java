/*
 * An abstract base activity that shows online content in a web view with a title bar, back and
 * search buttons, a loading animation and an optional third-party bar. Subclasses supply the web
 * view and the content frame, and onCreate calls them in that order. onCreate then wires the
 * title, back, search and bookmark views to listeners that each hold this activity. A search
 * result arriving through onActivityResult is loaded and sets searchUrl, which lets the next
 * onResume skip its URL resolving once. onDestroy releases the third-party bar and then the web
 * view.
 */
package com.nd.android.pandareader;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.view.WebGroup;
import com.baidu.shucheng91.zone.ZoneManager;
import com.nd.android.pandareader.common.ServiceUrlResolver;
import com.nd.android.pandareader.common.view.ItemListener;
import com.nd.android.pandareader.util.AppUtils;
import com.nd.android.pandareader.util.theme.ThemeUtil;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.thirdpart.ThirdPartBar;
import com.nd.android.pandareader.zone.thirdpart.ThirdPartListener;
import com.nd.android.pandareaderlib.util.AppLogger;

public abstract class BrowserBaseActivity extends BaseActivity {			
	// 第三方栏
	protected ThirdPartBar	thirdPartBar;
	// web窗口
	WebGroup.InnerWebView	webView = null;
	// 联网动画
	private View			zoneLoadView;
	// 加载动画
	private AnimationDrawable loadingAnimation;
	// 返回
	private View			backView;
	private View			commonBackView;
	
	// GroupView
	private FrameLayout		contentFrame;
	
	// 标题
	TextView				nameLabel;
	// 书签
	private View			bookmarkView;
	
	private View 			webSearchView;
	
	// 从外部引用到的URL
	private String			visitUrl;
	
	private View			topView;
	private View			bottomLayout;
	
	/**
	 * Read from the "code_state_zone" extra, defaulting to -1. Only 1, 2 and 3 change the title
	 * label in onCreate.
	 */
	private int zoneState;
	
	// 需要重新加载标记
	private static boolean 				needsReload = false;
	
	
	/**
	 * Each listener is built with the instance and is given this activity, so its handlers can
	 * reach the views that onCreate finds.
	 */
	private View.OnTouchListener 		touchListener 			= new TouchListener(this);
	protected View.OnClickListener		topBarClickListener				= new TopBarClickListener(this);
	protected View.OnClickListener		backClickListener				= new BackClickListener(this);
	protected View.OnClickListener		searchClickListener				= new SearchClickListener(this);
	protected ItemListener 				actionListener 					= new ActionListener(this);
	private ThirdPartListener			zoneListener 					= new ZoneListener(this);

	// 初始化一个WebView，用于显示在线内容
	protected abstract WebGroup.InnerWebView createWebView();
	 
	/**
	 * Called in onCreate after the web view exists. The frame it returns is the parent that
	 * openThirdPartBar passes to ThirdPartBar.create.
	 */
	protected abstract FrameLayout	createContentFrame();
	
	// 打开第三方栏
	protected final void openThirdPartBar() {

		// The bar is created on the first call only, and it gets the zone listener once. If create
		// returns null, no bar is opened.
		if (thirdPartBar == null) {
			thirdPartBar = ThirdPartBar.create(contentFrame);
			if (thirdPartBar != null) {
				thirdPartBar.setListener(zoneListener);
			}
		}
		if (thirdPartBar != null) {
			thirdPartBar.setOpened(true);
		}
		
		// The web view is hidden while the bar is open, and updateTitle stops taking the page
		// title in that state.
		webView.setVisibility(View.GONE);
	}
	
	protected final void hideBookmark() {
		bookmarkView.setVisibility(View.GONE);
	}
	
	protected final void showLoading() {
		zoneLoadView.setVisibility(View.VISIBLE);
		// Passing true as the restart flag makes the animation start again from its first frame.
		loadingAnimation.setVisible(true, true);
	}
	
	protected final void hideLoading() {
		// INVISIBLE keeps the view's layout space, unlike GONE.
		zoneLoadView.setVisibility(View.INVISIBLE);
		loadingAnimation.setVisible(false, false);
	}
	
	
	protected final void hideBack() {
		if (backView != null) {
			backView.setVisibility(View.GONE);
		}
	}
	
	protected final void showBack() {
		if (backView != null) {
			backView.setVisibility(View.VISIBLE);
		}
	}
	
	protected final void updateTitle() {
		// The page title is used only when no third-party bar is open. An empty title leaves the
		// label as it was.
		if (thirdPartBar==null || !thirdPartBar.isOpened()) {
			String name = webView.getTitle();
			if (!TextUtils.isEmpty(name)) {
				if (nameLabel != null) {
					nameLabel.setText(name);
				}
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		AppLogger.debug(requestCode);
		
		// Request 4269 with result 1000 carries the search text, which is appended unencoded to
		// SEARCH_URL. For example, "abc" gives SEARCH_URL followed by "abc". The URL is resolved
		// when it lacks the server domain.
		if(requestCode == 4269 && resultCode == 1000){
			String searchText = data.getStringExtra("search_string"); 
			StringBuffer url = new StringBuffer(ApiUrls.SEARCH_URL);
			url.append(searchText);
			searchUrl = url.toString();
			if(!searchUrl.contains(AppUtils.getServerDomain())){
				searchUrl = ServiceUrlResolver.resolve(searchUrl);
			}
			
			AppLogger.debug(url.toString());
			webView.loadUrl(searchUrl);
		}else if(requestCode == 10){
			if(SessionManager.isLoggedIn()){
				webView.loadUrl(webView.getOriginalUrl());
			}
		}
	}
	
	/**
	 * Non-empty only between a search result and the next onResume, which clears it.
	 */
	String searchUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 从外部获取路径
		visitUrl = this.getIntent().getStringExtra("code_visit_url");
		
		// This must come before any use of webView, since updateTitle just below reads its title.
		webView = createWebView();
		
		webView.setFocusable(true);
		webView.setOnTouchListener(touchListener);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		nameLabel = (TextView)findViewById(R.id.name_label);
		
		updateTitle();
		
		contentFrame = createContentFrame();
		
		// 联网动画
		zoneLoadView = findViewById(R.id.zone_load);
		zoneLoadView.setVisibility(View.INVISIBLE);
		// The zone_load view's background must be an AnimationDrawable for this cast to succeed.
		loadingAnimation = (AnimationDrawable)zoneLoadView.getBackground();
		
		backView = findViewById(R.id.back);
		commonBackView = findViewById(R.id.common_back);
		webSearchView = findViewById(R.id.webside_search);
		topView = findViewById(R.id.top);
		bottomLayout = findViewById(R.id.third_bottom_layout);
		// 书签按钮
		bookmarkView = findViewById(R.id.web_bookmark);
		TextView title  = (TextView)findViewById(R.id.topBarTitle);
		title.setText(R.string.refresh);
		findViewById(R.id.topBarTitle).setOnClickListener(topBarClickListener);
		commonBackView.setOnClickListener(backClickListener);
		
		// backView and webSearchView may be absent from the layout, so they are null-checked. The
		// common back view and the top bar title are used directly.
		if (backView != null) {
			backView.setOnClickListener(backClickListener);
		}

		if(webSearchView != null) webSearchView.setOnClickListener(searchClickListener);
		
		zoneState = getIntent().getIntExtra("code_state_zone",-1);//传递的标签
		switch(zoneState){
		case 1:
			nameLabel.setText(R.string.label_magazine_zone);
			break;
		case 2:
			nameLabel.setText(R.string.label_cartoon_zone);
			break;
		case 3:
			nameLabel.setText(R.string.label_book_zone);
			break;
		}
		
		// The ZoneManager is prepared as the last step of setup.
		ZoneManager.getInstance().prepare();
	}
	
	
	@Override
	protected  void onDestroy() {
		if (thirdPartBar != null) {
			thirdPartBar.release();
			thirdPartBar = null;
		}
		
		if (webView != null) {
			// The client is cleared before loading stops, so the stop and the controller release
			// send no client callbacks to this activity.
			webView.setWebViewClient(null);
			webView.stopLoading();
			webView.getController().release();
			webView = null;
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 重新加载
		if (needsReload) {
			// needsReload is static, so a flag set by any instance makes the next resumed one
			// reload. It is cleared after every resume.
			webView.reload();
		}
		needsReload = false;
		
		// 返回dafalut颜色
		commonBackView.setBackgroundDrawable(ThemeUtil.getDrawable("default_button_back_selector"));
		topView.setBackgroundDrawable(ThemeUtil.getDrawable("default_title"));
		bottomLayout.setBackgroundDrawable(ThemeUtil.getDrawable("default_bottom"));
		bookmarkView.setBackgroundDrawable(ThemeUtil.getDrawable("button_top_selector"));
		
		// Right after a search, this block is skipped once and searchUrl is cleared. Otherwise a
		// current page outside the server domain and without SKIP_RESOLVE_MARK is resolved and
		// reloaded. visitUrl is rewritten the same way but is not loaded here.
		if(searchUrl.length() == 0){
			final String domain = AppUtils.getServerDomain();
			String url = webView.getUrl();
			if ((!TextUtils.isEmpty(url))&&(!TextUtils.isEmpty(domain)) && !url.contains(domain) && !url.contains(ApiUrls.SKIP_RESOLVE_MARK)){
				String u  = ServiceUrlResolver.resolve(url);
				webView.loadUrl(u);
				
			}
			
			if ((!TextUtils.isEmpty(visitUrl))&&(!TextUtils.isEmpty(domain)) && !visitUrl.contains(domain) && !visitUrl.contains(ApiUrls.SKIP_RESOLVE_MARK)){
				visitUrl  = ServiceUrlResolver.resolve(visitUrl);
			}
			
			AppLogger.info(visitUrl);
		}else searchUrl = "";
	}
	
	
	@Override
	public void onSkinChanged(boolean isServer) {
		super.onSkinChanged(isServer);
		// 改变第三方皮肤
		if (this.thirdPartBar != null) {
			// The skin is applied through a static call, and only when this activity has created a
			// bar.
			ThirdPartBar.applySkin();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any press on the activity outside the web view hides the bookmark view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideBookmark();
		}
		return super.onTouchEvent(event);
	}

}
