/*
 * Shows one detail page pulled from the action URL given in the intent's "url" extra, with the
 * device IMEI added. onCreate builds the views and the loading and error overlays, then calls
 * loadPageData. That method either lets NdActionDispatcher handle the URL or calls requestAction
 * to pull NdStyleFormData. The pull ends in onPulled or onError, which finish any header refresh,
 * hide the loading overlay and show or hide the error view. onPulled renders PYH_CONTENT forms
 * into title text, a WebView and share data, and passes WIN_MIX forms to bindFormList for a
 * banner. Pull-to-refresh, retry, refreshStyle and dismissRightImgText all reload through
 * loadPageData.
 */
package com.nd.android.pandareader.zone;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareader.R;
import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.common.ScreenInfo;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.StringCodec;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.image.NetRequest.ResponseInfo;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.data.DataPullover.ActionType;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.share.ShareMenuActivity;
import com.nd.android.pandareader.share.data.ShareData;
import com.nd.android.pandareader.util.DensityUtil;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareader.zone.url.NdActionUrlParser;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.baidu.shucheng91.zone.style.StyleManager;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import lib.device.info.util.DeviceInfo;
import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdStyleFormData;

import java.util.ArrayList;

public class PyhDetailActivity extends BaseStyleActivity implements View.OnClickListener, PullCallback
{
	/**
	 * Set once in onCreate from StyleManager.getInstance().
	 */
	StyleManager					styleManager;
	/**
	 * Image loader used by loadImage; onDestroy cancels, destroys and nulls it, so later loadImage
	 * calls do nothing.
	 */
	DrawablePullover				loader;
	/** 根布局 */
	private ViewGroup				rootView;
	/** 名称 */
	private TextView				titleLabel;
	/** 左上角返回按钮 */
	private TextView				backButton;
	/** 右上角分享按钮 */
	private TextView				shareButton;
	/** 内容 */
	private WebView					contentView;
	/** 下拉刷新控件 */
	private RefreshGroup			refreshGroup;
	/** 更换背景图 */
	private String					backgroundHref;
	/** 当前页面的URL */
	private String					url;
	/**
	 * Screen width minus 30dp, computed in onCreate.
	 */
	int								contentWidth;

	/**
	 * Container that onCreate adds the error view and then the loading overlay to, so the overlay
	 * is stacked last.
	 */
	private FrameLayout				pageLayout;
	private LinearLayout			loadingLayout;
	/**
	 * Large load_bg picture shown above the spinner, but only until the first pull finishes.
	 */
	private ImageView				loadingImage;
	private View					errorView;
	/**
	 * Created in onCreate; until then requestAction returns without requesting.
	 */
	private DataPullover			dataRequester;
	/** 分享数据 */
	private ShareData				shareData;
	/**
	 * True only before the first hideLoading call; later loads show the spinner alone.
	 */
	private boolean					showLoadingImage = true;
	/**
	 * Set by setGiftHintPending and used once by onResume to show the gift hint toast.
	 */
	private boolean					giftHintPending = false;

	/**
	 * Handler given to refreshGroup in onCreate for pull-down refresh.
	 */
	private HeaderRefreshListener	refreshListener	= new RefreshHandler(this);

	/**
	 * Starts an asynchronous pull for an action URL and puts the screen into its loading state;
	 * the result arrives in onPulled or onError on this activity.
	 */
	void requestAction(int urlType, String url, ContentValues argument)
	{
		// An action id of -1 is dropped with no loading state shown.
		if (urlType == -1)
		{
			return;
		}

		if (TextUtils.isEmpty(url))
		{
			return;
		}

		if (dataRequester == null)
		{
			return;
		}

		// Pull-to-refresh stays disabled while the request runs; hideLoading turns it back on.
		if (refreshGroup != null)
		{
			refreshGroup.setRefreshEnable(false);
		}

		if (loadingLayout != null)
		{
			loadingLayout.setVisibility(View.VISIBLE);
		}

		if (loadingImage != null)
		{
			// INVISIBLE rather than GONE keeps the image's space, so the spinner stays in the same
			// place on reloads.
			if (!showLoadingImage) {
				loadingImage.setVisibility(View.INVISIBLE);
			} else {
				loadingImage.setVisibility(View.VISIBLE);
			}
		}
		// Sharing stays off until onPulled finishes binding without an exception.
		if (shareButton != null) {
			shareButton.setEnabled(false);
		}

		// The cache key is built from the pull type, action id, decoded url and argument; the
		// decoded url is what is requested.
		String decoded = StringCodec.decode(url);
		String cacheKey = DataPullover.buildCacheKey(ActionType.ACT, urlType, decoded, argument, NdStyleFormData.class);
		dataRequester.pullData(ActionType.ACT, urlType, decoded, NdStyleFormData.class, null, cacheKey, this, true);
	}

	/**
	 * Fills a TextView through TitleLoadTask; an empty text or a missing view leaves the view as
	 * it is.
	 */
	private void loadTextAsync(int viewId, String text, boolean isBold)
	{
		TextView textView = (TextView)findViewById(viewId);
		if (TextUtils.isEmpty(text))
		{
			return;
		}
		if (textView == null)
		{
			return;
		}
		TitleLoadTask task = new TitleLoadTask(this, text, textView, isBold);
		task.execute();
	}

	/**
	 * Requests the image through loader and hands the target size and round flag to
	 * ImageLoadCallback.
	 */
	private void loadImage(ImageView imageView, String url, int imgWidth, int imgHeight, boolean round)
	{
		if (null != loader)
		{
			loader.pullDrawable(0, null, url, 0, new ImageLoadCallback(this, imageView, imgWidth, imgHeight, round));
		}
	}

	/**
	 * Shows the banner from the first StyleForm4 item whose showType is 1; null items, other types
	 * and other showTypes are skipped. With no such item nothing changes.
	 */
	private void bindFormList(ArrayList formList)
	{
		if (formList == null)
		{
			return;
		}

		if (formList.isEmpty())
		{
			return;
		}

		int count = formList.size();
		for (int i = 0; i < count; i++)
		{
			FormEntity.StyleForm form = (FormEntity.StyleForm)formList.get(i);
			if (form == null)
			{
				continue;
			}
			if (form instanceof FormEntity.StyleForm4)
			{
				FormEntity.StyleForm4 style4 = (FormEntity.StyleForm4)form;

				if (style4.showType != 1)
				{
					continue;
				}

				/** 背景地址 */
				backgroundHref = style4.backGroundHref;

				// Its href is also kept in backgroundHref for dismissRightImgText to dispatch.
				FrameLayout style4Layout = (FrameLayout)findViewById(R.id.style4);
				if (style4Layout != null) {
					style4Layout.setVisibility(View.VISIBLE);
				}
				
				// A non-empty rightImg uses the right-image layout; otherwise the left layout with
				// a rating is used. Both open style4.href on click.
				if (!TextUtils.isEmpty(style4.rightImg))// isRightImg
				{
					RelativeLayout rightLayout = (RelativeLayout)findViewById(R.id.isRightImg);
					if (rightLayout != null)
					{
						rightLayout.setVisibility(View.VISIBLE);

						rightLayout.setOnClickListener(new HrefClickListener(this, style4.href));
					}

					loadTextAsync(R.id.rightTitle, style4.title, true);
					loadTextAsync(R.id.rightSubTitle, style4.introduce, false);

					int imgType = style4.imgType;
					String imgUrl = style4.rightImg;
					ImageView imgView = null;
					if (!TextUtils.isEmpty(imgUrl))
					{
						// Cover sizes per imgType: 0 is 53x71dp portrait, 1 is 53x53dp and
						// rounded, 2 is 71x53dp landscape. Any other value shows no cover.
						if (imgType == 0)
						{
							/** imgType 0 书籍 */
							imgView = (ImageView)findViewById(R.id.right_book_cover);
							loadImage(imgView, imgUrl, DensityUtil.dipToPx(53.0f), DensityUtil.dipToPx(71.0f), false);
						}
						else if (imgType == 1)
						{
							/** imgType 1 软件 */
							imgView = (ImageView)findViewById(R.id.right_app_cover);
							loadImage(imgView, imgUrl, DensityUtil.dipToPx(53.0f), DensityUtil.dipToPx(53.0f), true);
						}
						else if (imgType == 2)
						{
							/** imgType 2 新闻 */
							imgView = (ImageView)findViewById(R.id.right_news_cover);
							loadImage(imgView, imgUrl, DensityUtil.dipToPx(71.0f), DensityUtil.dipToPx(53.0f), false);
						}

						if (imgView != null)
						{
							imgView.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					LinearLayout leftLayout = (LinearLayout)findViewById(R.id.isLeftImg);
					if (leftLayout != null)
					{
						leftLayout.setVisibility(View.VISIBLE);

						leftLayout.setOnClickListener(new HrefClickListener(this, style4.href));
					}

					loadTextAsync(R.id.leftTitle, style4.title, true);
					loadTextAsync(R.id.leftSubTitle, style4.introduce, false);

					String starStr = style4.star;
					RatingBar star = (RatingBar)findViewById(R.id.leftStar);
					// For example, a star value of "4.5" sets the rating to 4.5 and shows the bar.
					if ((!TextUtils.isEmpty(starStr)) && (star != null))
					{
						// A non-numeric star string throws NumberFormatException. That aborts the
						// rest of onPulled's binding, which then shows the error view with sharing disabled.
						float rating = Float.parseFloat(starStr);
						star.setRating(rating);
						star.setVisibility(View.VISIBLE);
					}

					int imgType = style4.imgType;
					String imgUrl = style4.img;
					ImageView imgView = null;
					if (!TextUtils.isEmpty(imgUrl))
					{
						// The left image container is shown whenever an image URL exists, before
						// the cover view is chosen.
						View introLayout = findViewById(R.id.leftImg); 
						introLayout.setVisibility(View.VISIBLE);
						
						if (imgType == 0)
						{
							/** imgType 0 书籍 */
							imgView = (ImageView)findViewById(R.id.left_book_cover);
							loadImage(imgView, imgUrl, DensityUtil.dipToPx(53.0f), DensityUtil.dipToPx(71.0f), false);
						}
						else if (imgType == 1)
						{
							/** imgType 1 软件 */
							imgView = (ImageView)findViewById(R.id.left_app_cover);
							loadImage(imgView, imgUrl, DensityUtil.dipToPx(53.0f), DensityUtil.dipToPx(53.0f), true);
						}
						else if (imgType == 2)
						{
							/** imgType 2 新闻 */
							imgView = (ImageView)findViewById(R.id.left_news_cover);
							loadImage(imgView, imgUrl, DensityUtil.dipToPx(71.0f), DensityUtil.dipToPx(53.0f), false);
						}

						if (imgView != null)
						{
							imgView.setVisibility(View.VISIBLE);
						}
					}
				}

				// The overlay text on the right image is shown only when rightImgText is
				// non-empty; dismissRightImgText hides it again.
				if (!TextUtils.isEmpty(style4.rightImgText))
				{
					TextView rightImgTextView = (TextView)findViewById(R.id.rightImgText);
					if (rightImgTextView != null)
					{
						rightImgTextView.setVisibility(View.VISIBLE);
						rightImgTextView.setText(style4.rightImgText);
					}
				}
				// only the first matching form is shown
				return;
			}
		}
	}

	/**
	 * 拉取指定页面数据
	 */
	final void loadPageData() {
		// If the dispatcher reports that it handled the URL, no pull is made here; otherwise the
		// action id parsed from the URL picks the request.
		if (!NdActionDispatcher.dispatch(url, new ActionCallback(this))) {
			int actionId = NdActionUrlParser.parseActionId(url);
			requestAction(actionId, url, null);
		}
	}

	/**
	 * Ends the loading state for both success and failure, and switches later loads to
	 * spinner-only mode.
	 */
	private void hideLoading()
	{
		if (refreshGroup != null) {
			refreshGroup.setRefreshEnable(true);
		}
		showLoadingImage = false;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void refreshStyle(boolean isRefreshing, boolean isErrorVisible)
	{
		// After the base class refreshes the style, the page data is pulled again.
		super.refreshStyle(isRefreshing, isErrorVisible);

		loadPageData();
	}
	
	/**
	 * Dispatches the banner's background href, hides the overlay text and reloads the page.
	 */
	public final void dismissRightImgText() {
		NdActionDispatcher.getInstance(this).dispatch(null, backgroundHref, null, null, true);
		TextView rightImgTextView = (TextView) findViewById(R.id.rightImgText);
		rightImgTextView.setVisibility(View.GONE);
		
		loadPageData();
	}
	
	public final void setGiftHintPending() {
		giftHintPending = true;
	}
	
	/**
	 * Reports true only when the overlay text is GONE; before it is first shown it is VISIBLE or
	 * the layout default.
	 */
	public final boolean isRightImgTextHidden() {
		TextView rightImgTextView = (TextView) findViewById(R.id.rightImgText);
		return rightImgTextView.getVisibility() == View.GONE;
	}
	
	@Override
	public View findViewById(int id) {
		// When hosted in an activity group the layout is only inflated into rootView and never set
		// as the content view, so lookups must go through rootView or they would miss every view.
		if (isInPandareaderActivityGroup() && rootView != null)
		{
			return rootView.findViewById(id);
		}
		else
			return super.findViewById(id);
	}

	@Override
	public View getRootView()
	{
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.common_back:
			finish();
			break;
		// Opens the share menu with the data from the last successful pull; before that shareData
		// is null and the tap does nothing.
		case R.id.right_view:
			if (shareData != null)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("shareData", shareData);
				Intent intent = new Intent(PyhDetailActivity.this, ShareMenuActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//隐藏标题栏   
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
		// Inside an activity group the layout is inflated without being attached; rootView is set
		// first so the findViewById calls below can find the views.
		if (isInPandareaderActivityGroup())
		{
			rootView = (ViewGroup)View.inflate(this, R.layout.layout_pyh_detail, null);
		}
		else
		{
			setContentView(R.layout.layout_pyh_detail);
			rootView = (FrameLayout)findViewById(R.id.root_view_id);
		}

		pageLayout = (FrameLayout)findViewById(R.id.pyh_detail);
		titleLabel = (TextView)findViewById(R.id.name_label);

		backButton = (TextView)findViewById(R.id.common_back);
		backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backButton.setOnClickListener(this);

		shareButton = (TextView)findViewById(R.id.right_view);
		shareButton.setBackgroundResource(R.drawable.btn_share_selector);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(View.VISIBLE);

		refreshGroup = (RefreshGroup)findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.setHeaderImageView(R.drawable.tag_scroll_orientation_down_2);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(refreshListener);
		refreshGroup.setHeaderTextViewColor(getResources().getColor(R.color.uniform_dark_gray));

		// The error view starts GONE; its retry button reloads through RetryClickListener.
		errorView = View.inflate(this, R.layout.layout_error, null);
		errorView.setClickable(true);
		Button retryButton = (Button)errorView.findViewById(R.id.reloadbtn);
		retryButton.setOnClickListener(new RetryClickListener(this));
		errorView.setVisibility(View.GONE);
		pageLayout.addView(errorView);

		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int statusBar = StatusBarUtil.getStatusBarHeight(this);
		int loadBgSize = BitmapUtil.getDrawableSize(R.drawable.load_bg).height;
		loadBgSize += (int)getResources().getDimension(R.dimen.loading_wh);
		// Height left for the overlay: screen minus status bar, 94dp, the load_bg height and the
		// spinner size. For example, 1280 - 50 - 188 - 242 leaves 800.
		int loadHeight = screenHeight - statusBar - DensityUtil.dipToPx(94.0f) - loadBgSize;

		loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setBackgroundResource(R.color.transparent);
		LinearLayout.LayoutParams loadingLayoutParas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		loadingLayoutParas.gravity = Gravity.CENTER;

		loadingImage = new ImageView(this);
		loadingImage.setImageResource(R.drawable.load_bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// Places the picture about a third of the way down the free height: 800 / 3 = 266, minus
		// 10dp in pixels.
		lp.topMargin = loadHeight / 3 - DensityUtil.dipToPx(10.0f);
		loadingLayout.addView(loadingImage, lp);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setBackgroundResource(R.drawable.tag_loading_bg);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.tag_scroll_loading));
		int loadingSize = (int)getResources().getDimension(R.dimen.loading_wh);
		LinearLayout.LayoutParams imageParas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageParas.width = loadingSize;
		imageParas.height = loadingSize;
		imageParas.gravity = Gravity.CENTER;
		loadingLayout.addView(progressBar, imageParas);
		pageLayout.addView(loadingLayout, loadingLayoutParas);

		dataRequester = new DataPullover();

		loader = new DrawablePullover();

		styleManager = StyleManager.getInstance();

		contentWidth = ScreenInfo.getInstance().width - DensityUtil.dipToPx(30.0f);

		url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url))
		{
			// The IMEI is appended with a leading '&'. An empty url is left as it is and then
			// rejected by requestAction.
			url = url + "&imei=" + DeviceInfo.getImei(ApplicationInit.appContext);
		}

		loadPageData();
	}

	@Override
	protected void onDestroy()
	{
		// Stops pending image loads so that no callback touches views of the destroyed activity.
		if (loader != null)
		{
			loader.cancel();
			loader.destroy();
			loader = null;
		}

		if (contentView != null)
		{
			// The WebView is destroyed only when it still has a ViewGroup parent; it is detached
			// first, then emptied and destroyed.
			ViewParent pare = contentView.getParent();
			if (pare != null && pare instanceof ViewGroup)
			{
				ViewGroup parent = (ViewGroup)pare;
				parent.removeView(contentView);
				contentView.removeAllViews();
				contentView.destroy();
				contentView = null;
			}
		}

		super.onDestroy();
	}

	/**
	 * A failed pull leaves earlier content in place, shows the error view and keeps sharing
	 * disabled.
	 */
	@Override
	public void onError(int requestId, int action, ResponseInfo result)
	{
		if (refreshGroup != null)
		{
			refreshGroup.doHeaderViewRefreshComplete();
		}

		hideLoading();
		if (null != errorView)
		{
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any exception while binding is logged, loading is hidden and the error view is shown;
	 * sharing stays disabled.
	 */
	@Override
	public void onPulled(int requestId, Object data, ResponseInfo result)
	{
		// A null or empty result skips binding but still counts as success: sharing is enabled and
		// the error view is hidden.
		NdStyleFormData styleData = (NdStyleFormData)data;
		if (refreshGroup != null)
		{
			refreshGroup.doHeaderViewRefreshComplete();
		}

		try
		{
			if ((styleData != null) && (styleData.formList != null) && (!styleData.formList.isEmpty()))
			{
				if (titleLabel != null)
				{
					titleLabel.setText(styleData.title);
				}

				int formCount = styleData.formList.size();
				for (int i = 0; i < formCount; i++)
				{
					FormEntity form = styleData.formList.get(i);
					// Each PYH_CONTENT form binds its first StyleForm17 item; WIN_MIX forms go to
					// bindFormList. Other styles are ignored.
					if (form.style == NdDataConst.FormStyle.PYH_CONTENT)
					{
						ArrayList itemList = form.dataItemList;
						if ((itemList == null) || (itemList.isEmpty()))
						{
							continue;
						}

						int itemCount = itemList.size();
						for (int itemNo = 0; itemNo < itemCount; itemNo++)
						{
							FormEntity.StyleForm item = (FormEntity.StyleForm)itemList.get(itemNo);
							if (item == null)
							{
								continue;
							}
							// The break below leaves only the item loop, so a later PYH_CONTENT
							// form can bind again and replace this content.
							if (item instanceof FormEntity.StyleForm17)
							{
								FormEntity.StyleForm17 detail = (FormEntity.StyleForm17)item;

								// 标题
								loadTextAsync(R.id.title, detail.title, false);
								loadTextAsync(R.id.subTitle, detail.subTitle, false);
								String extend = detail.extendTitle;
								TextView jumpTitleView = (TextView)findViewById(R.id.extendTitle);
								if ((!TextUtils.isEmpty(extend)) && (jumpTitleView != null))
								{
									TabTextHelper.setLinkText(this, jumpTitleView, extend, null);
									jumpTitleView.setVisibility(View.VISIBLE);
								}

								String content = detail.content;
								contentView = (WebView)findViewById(R.id.content);
								if ((!TextUtils.isEmpty(content)) && (contentView != null))
								{
									// Wraps the server HTML in a page with inline CSS that indents
									// paragraphs and fits images to the width.
									StringBuffer contentBody = new StringBuffer();
									contentBody.append("<head>");
									contentBody.append("<style type='text/css'>");
									contentBody.append("body {margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
									ScreenInfo screenInfo = ScreenInfo.getInstance();
									// Screens of at least 720x1280 get the larger 21px paragraph
									// font; all others get 18.7px.
									boolean isHighDensity = screenInfo.width >= 720 && screenInfo.height >= 1280;
									if (isHighDensity) {
										contentBody.append("p {text-indent:2em; font-size:21px; line-height: 1.5; 0px; padding:7.52 0 7.52 0; margin:0 0 0 0 }");
										contentBody.append("img {max-width:100%; margin-top: 7px; margin-bottom: 7.5px; margin-left:auto; margin-right:auto; display:block; }");
									} else {
										contentBody.append("p {text-indent:2em; font-size:18.7px; line-height: 1.45; padding:7.6 0 7.6 0; margin:0 0 0 0 }");
										contentBody.append("img {max-width:100%; margin-top: 3px; margin-bottom: 6px; margin-left:auto; margin-right:auto; display:block; }");
									}
									contentBody.append("</style>");
									contentBody.append("</head>");
									contentBody.append("<body>");
									contentBody.append(content);
									contentBody.append("</body>");
									String contentString = contentBody.toString();

									contentView.setVisibility(View.VISIBLE);
									// With a null base URL, relative links in the content have no
									// base to resolve against.
									contentView.loadDataWithBaseURL(null, contentString, "text/html", "utf-8", null);
									contentView.setBackgroundColor(getResources().getColor(R.color.common_background));
									contentView.setHorizontalScrollBarEnabled(false);
									contentView.setVerticalScrollBarEnabled(false);
									contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

									contentView.setWebViewClient(new DetailWebViewClient(this));

									View over = findViewById(R.id.over);
									over.setVisibility(View.VISIBLE);
								}

								// Rebuilt on each successful bind; the share text comes from a
								// formatted string using the menu title and the title.
								shareData = new ShareData();
								shareData.setShareFlag(false);
								shareData.setTitle(detail.title);
								shareData.setUrl(detail.href);
								String shareContent = getResources().getString(R.string.pyh_share_content, detail.menuTitle, detail.title);
								shareData.setContent(shareContent);
								shareData.setImageUrl(detail.img);
								shareData.setTargetUrl(detail.href);

								break;
							}
						}
					}
					else if (form.style == NdDataConst.FormStyle.WIN_MIX)
					{
						bindFormList(form.dataItemList);
					}
				}
			}

			// Reached only when binding raised no exception, so the share button stays disabled
			// after a failed bind.
			if (shareButton != null) 
			{
				shareButton.setEnabled(true);
			}
			
			hideLoading();

			if (errorView != null)
			{
				errorView.setVisibility(View.INVISIBLE);
			}

		}
		catch (Exception ex)
		{
			ErrorLogger.e(ex);
			hideLoading();
			if (null != errorView)
			{
				errorView.setVisibility(View.VISIBLE);
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after one toast, so the hint appears on only the next resume.
		if (giftHintPending) {
			ToastUtil.show(getString(R.string.send_gift_hint), 1, DensityUtil.dipToPx(130.0f));
			giftHintPending = false;
		}
	}
}
