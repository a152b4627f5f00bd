/*
 * RefreshGroup that adds its own error page and a centered loading panel (background image above a
 * progress spinner) as children during construction. showLoadingView turns refresh off and, unless
 * the header is refreshing, shows the panel, with the background image only on the first load;
 * hideLoadingView turns refresh back on, hides the panel and ends the first-load state.
 * setFirstLoad lets callers bring the background image back.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.DrawableInfo;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.view.RefreshGroup;
import com.nd.android.pandareader.util.DisplayUtils;

public class MetaRefreshGroup extends RefreshGroup {
	private View errorPage;
	private ImageView loadBg;
	private boolean isFirstLoad = true;
	private LinearLayout loadingView;
	public MetaRefreshGroup(Context context) {
		this(context,null);
	}

	public MetaRefreshGroup(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public MetaRefreshGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**初始化布局*/
	private void initView(Context context) {
		addErrorPage();
		addLoadView();
	}
	
	/**添加错误页面*/
	private void addErrorPage() {
		errorPage = View.inflate(getContext(), R.layout.layout_error, null);
		// A clickable page consumes touches, so views beneath it do not react while it is shown.
		errorPage.setClickable(true);
		((Button)errorPage.findViewById(R.id.reloadbtn)).setOnClickListener(new ReloadClickListener(this));
		errorPage.setVisibility(GONE);
		super.hideErrorView();
		addView(errorPage);
	}

	/** 显示错误页面 */
	public void showErrorPage() {
		if (errorPage != null) {
			errorPage.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏错误页面*/
	public void hideErrorPage() {
		if (errorPage != null) {
			// INVISIBLE, unlike the GONE used at creation, keeps the page's space in layout.
			errorPage.setVisibility(View.INVISIBLE);
		}
	}

	private void addLoadView() {
		int phoneHight = getResources().getDisplayMetrics().heightPixels;
		// The context must be an Activity, or this cast throws ClassCastException.
		int statusHight = StatusBarUtil.getStatusBarHeight((Activity) getContext());
		int bgHight = DrawableInfo.of(R.drawable.load_bg).height;
		int barHight = (int) getResources().getDimension(R.dimen.loading_wh);
		int otherHight = DisplayUtils.dipToPx(94.0F);
		// Vertical space left after the status bar, a 94dp allowance, the background image and the
		// spinner.
		int jumpHight = phoneHight - statusHight - otherHight - bgHight
				- barHight;
		// 创建容器
		FrameLayout.LayoutParams metaParames = null;
		loadingView = new LinearLayout(getContext());
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setBackgroundResource(R.color.transparent);
		metaParames = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		metaParames.gravity = Gravity.CENTER;
		addView(loadingView, metaParames);
		//加载背景
		loadBg = new ImageView(getContext());
		loadBg.setImageResource(R.drawable.load_bg);
		LinearLayout.LayoutParams butParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		butParames.gravity = Gravity.CENTER;
		// Example: screen 1920, status bar 75, 94dp as 282, image 300, spinner 150 leaves 1113, so
		// the top margin is 1113/3 - 30 = 341 at a density of 3.
		butParames.topMargin = jumpHight/3 - DisplayUtils.dipToPx(10.0F);
		loadingView.addView(loadBg, butParames);
		// 加载
		ProgressBar loadBar = new ProgressBar(getContext());
		loadBar.setBackgroundResource(R.drawable.tag_loading_bg);
		loadBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.tag_scroll_loading));
		LinearLayout.LayoutParams loadBarParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadBarParames.width = barHight;
		loadBarParames.height = barHight;
		loadBarParames.gravity = Gravity.CENTER;
		loadingView.addView(loadBar, loadBarParames);
	}
	
	public void showLoadingView() {
		setRefreshEnable(false);
		// While the header is refreshing, only pull refresh is turned off and the panel is left as
		// it is.
		if (isHeaderViewRefresh()) {
			return;
		}
		if (loadingView != null) {
			loadingView.setVisibility(VISIBLE);
		}
		if(loadBg!=null){
			// After the first load only the spinner shows; the image returns only through
			// setFirstLoad(true).
			if(!isFirstLoad){
				loadBg.setVisibility(INVISIBLE);
			}else{
				loadBg.setVisibility(VISIBLE);
			}
		}
	}
	public void hideLoadingView() {
		setRefreshEnable(true);
		// Clearing the flag here makes every later showLoadingView hide the background image.
		isFirstLoad = false;
		if (loadingView != null) {
			loadingView.setVisibility(INVISIBLE);
		}
	}

	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}
}
