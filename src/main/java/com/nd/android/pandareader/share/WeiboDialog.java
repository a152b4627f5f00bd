/*
 * Shows a full-window dialog holding a WebView that runs an authorization page and reports the
 * outcome through a ShareCallback. onCreate builds the layout and attaches WeiboWebViewClient and
 * WeiboChromeClient. The client reads the package-visible fields weiboType, tokenReceived,
 * firstPageUrl and goingBack, and calls back into handleAuthCallback, showLoading, hideLoading and
 * handleBack. Each exit path in this class ends in closeAndDestroy, which dismisses the dialog and
 * tears down the WebView. An optional top bar, chosen by the constructor overload, adds a back
 * button that steps through page history before closing.
 */
package com.nd.android.pandareader.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.share.ShareMenuActivity;
import com.baidu.shucheng91.util.LoadingHelper;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.util.DisplayUtils;
import com.nd.android.pandareader.common.LoadingListener;
import com.nd.android.pandareader.common.TouchInterceptor;
import com.nd.android.pandareader.util.skin.ProviderRegistry;
import com.nd.android.pandareader.web.WebSettingsHelper;
import com.nd.android.pandareader.share.auth.ShareCallback;
import com.nd.android.pandareader.share.tencent.TencentPrefs;
import com.nd.android.pandareader.share.tencent.TencentToken;

public final class WeiboDialog extends Dialog {

	/**
	 * Shared by all instances; onCreate sets it on the WebView, but adding the WebView to
	 * container with webViewParams replaces it.
	 */
	static FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private static int THEME = android.R.style.Theme_Translucent_NoTitleBar;
	private RelativeLayout container;
	private Context context;
	ShareCallback callback;
	private Handler handler;
	private LoadingListener loginListener;
	private LoadingHelper loadingDialog;
	/**
	 * When true, onCreate keeps the window title, adds the top_common bar below a 44 dp offset,
	 * and handleBack walks WebView history instead of closing at once.
	 */
	private boolean showTopBar;
	/**
	 * Empty until WeiboWebViewClient records the first page in the baidu case; handleBack stops
	 * stepping back once the WebView is on this URL.
	 */
	String firstPageUrl;
	/**
	 * Set by handleBack before a history step so onPageStarted skips the loading indicator;
	 * onPageFinished clears it again.
	 */
	boolean goingBack;
	/**
	 * Becomes true once a token has been stored, so a callback URL seen by both
	 * shouldOverrideUrlLoading and onPageStarted is processed only once.
	 */
	boolean tokenReceived;
	private FrameLayout rootLayout;
	/**
	 * Created in onCreate; dispatchTouchEvent uses it without a null check, so touches are
	 * expected only after onCreate has run.
	 */
	private TouchInterceptor touchHandler;
	private String url;
	private WebView webView;
	WeiboType weiboType;
	TextView titleLabel ;

	public WeiboDialog(Context context, String url, ShareCallback callback, WeiboType weiboType) {
		super(context, THEME);
		this.handler = new Handler();
		this.showTopBar = false;
		this.firstPageUrl = "";
		this.goingBack = false;
		this.tokenReceived = false;
		this.loginListener = new WeiboLoginListener(this);
		this.context = context;
		this.url = url;
		this.callback = callback;
		this.weiboType = weiboType;
	}

	/**
	 * Same setup as the first constructor except that showTopBar ends up true, which makes
	 * onCreate keep the title area and add the back bar.
	 */
	public WeiboDialog(Context context, String url, ShareCallback callback, WeiboType weiboType, byte b) {
		super(context, THEME);
		this.handler = new Handler();
		this.showTopBar = false;
		this.firstPageUrl = "";
		this.goingBack = false;
		this.tokenReceived = false;
		this.loginListener = new WeiboLoginListener(this);
		this.context = context;
		this.url = url;
		this.callback = callback;
		this.weiboType = weiboType;
		this.showTopBar = true;
	}

	/**
	 *
	 * 授权成功回调
	 * 
	 * @param authurl
	 *            回调地址
	 */
	public final void handleAuthCallback(String authurl) {
		// The fragment is read by position, not by key: part 0 gives the access token, 1
		// expires_in, 2 open id, 3 open key, 4 refresh token, 6 name and 7 nick; part 5 is not
		// read. For example "...#access_token=A&expires_in=3600&..." gives access_token "A" and
		// expires_in "3600". A URL with no '#', fewer than eight '&' parts, or a part with nothing
		// after '=' throws ArrayIndexOutOfBoundsException.
		String fragmentStr = authurl.split("#")[1];
		String[] fragmentArray = fragmentStr.split("&");

		String access_token = fragmentArray[0].split("=")[1];
		String expires_in = fragmentArray[1].split("=")[1];
		String open_id = fragmentArray[2].split("=")[1];
		String open_key = fragmentArray[3].split("=")[1];
		String refresh_token = fragmentArray[4].split("=")[1];
		String name = fragmentArray[6].split("=")[1];
		String nick = fragmentArray[7].split("=")[1];

		if (null != access_token && !"".equals(access_token)) {
			TencentPrefs.save(context, "ACCESS_TOKEN", access_token);
			TencentPrefs.save(context, "EXPIRES_IN", expires_in);
			TencentPrefs.save(context, "OPEN_ID", open_id);
			TencentPrefs.save(context, "OPEN_KEY", open_key);
			TencentPrefs.save(context, "REFRESH_TOKEN", refresh_token);
			TencentPrefs.save(context, "NAME", name);
			TencentPrefs.save(context, "NICK", nick);
			TencentPrefs.save(context, "CLIENT_ID", "YOUR_TENCENT_CLIENT_ID");
			// Stored in whole seconds: 1700000000123 ms becomes "1700000000".
			TencentPrefs.save(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
			// Set before the callback runs, so any later callback URL in this dialog is skipped by
			// WeiboWebViewClient.
			tokenReceived = true;

			TencentToken tencentToken = new TencentToken();
			tencentToken.accessToken = access_token;
			// expires_in must be a decimal number; otherwise NumberFormatException is thrown after
			// the preferences are saved and tokenReceived is set, and before onSuccess runs.
			tencentToken.expiresIn = Long.parseLong(expires_in);
			tencentToken.refreshToken = refresh_token;
			tencentToken.openId = open_id;
			tencentToken.openKey = open_key;

			// The dialog is closed only after onSuccess returns.
			callback.onSuccess(name , tencentToken);
			closeAndDestroy();
		}
	}

	/**
	 * close=true always tears the dialog down; close=false with the top bar shown steps back one
	 * page while the WebView has history and is not on firstPageUrl, and closes otherwise.
	 */
	protected final void handleBack(boolean close) {
		DisplayUtils.hideSoftInput(webView);
		if (showTopBar && !close) {
			if (webView != null && webView.canGoBack() && !firstPageUrl.equals(webView.getUrl())) {
				// Set before goBackOrForward so the onPageStarted it triggers does not show the
				// loading indicator.
				goingBack = true;
				webView.goBackOrForward(-1);
			} else {
				closeAndDestroy();
			}
		} else {
			closeAndDestroy();
		}
	}

	/**
	 * Dismisses first, then hides the indicator and detaches the WebView from container before
	 * stopping and destroying it. Any exception during teardown is swallowed, since the dialog is
	 * already dismissed by then.
	 */
	private void closeAndDestroy() {
		dismiss();
		try {
			hideLoading();
			if (webView != null) {
				container.removeView(webView);
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// The interceptor sees every touch first; a true result consumes the event before the
		// dialog or WebView receives it.
		if (touchHandler.intercept(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Built lazily on first use; isLoading, showLoading and hideLoading all share this one
	 * instance.
	 */
	private LoadingHelper getLoadingDialog() {
		if (loadingDialog == null) {
			this.loadingDialog = new LoadingHelper(this.getContext());
		}
		return loadingDialog;
	}

	final boolean isLoading() {
		return getLoadingDialog().isShowing();
	}

	public final void hideLoading() {
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().dismiss();
		}
	}

	/**
	 * While the host Activity is alive, hides the keyboard and posts a DelayedDismissTask 150 ms
	 * later; otherwise closes at once via handleBack(true). Returns false on both paths.
	 */
	public final boolean tryGoBack() {
		if (DisplayUtils.isActivityAlive((Activity) context)) {
			DisplayUtils.hideSoftInput(webView);
			if (handler != null) {
				handler.postDelayed(new DelayedDismissTask(this), 150L);
			}
		} else {
			handleBack(true);
		}
		return false;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added.
		if (!this.showTopBar) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// 关闭宿主页面的等待提示
		if (context != null && (Activity) context instanceof ShareMenuActivity) {
			((ShareMenuActivity) this.context).hideLoading();
		} else	if (context != null && (Activity) context instanceof BaseActivity) {
			((BaseActivity) this.context).hideWaiting();
		}
		getWindow().setFeatureDrawableAlpha(0, 0);
		getWindow().setWindowAnimations(R.style.WeiboDialogAnimation);
		// The keyboard pans the window instead of resizing it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		touchHandler = new TouchInterceptor((Activity) this.context, this.loginListener);
		rootLayout = new FrameLayout(getContext());
		container = new RelativeLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl(this.url);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		WebSettingsHelper.configure(ws);

		webView.requestFocus();
		webView.requestFocusFromTouch();
		// WeiboWebViewClient decides the login outcome: it watches page URLs, calls
		// handleAuthCallback or the callback, and closes the dialog through handleBack.
		webView.setWebViewClient(new WeiboWebViewClient(this));
		webView.setWebChromeClient(new WeiboChromeClient(this));
		webView.setLayoutParams(fullScreenParams);

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The 44 dp margin leaves room for the top bar added after the
		// container, so the bar draws above it.
		if (this.showTopBar) {
			containerParams.gravity = Gravity.TOP;
			containerParams.topMargin = DisplayUtils.dipToPx(44.0F);
		}

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
		// View tree is rootLayout (FrameLayout) holding container (RelativeLayout) holding the
		// WebView.
		this.container.addView(this.webView, webViewParams);
		this.container.setGravity(Gravity.CENTER);
		this.rootLayout.addView(this.container, containerParams);

		if (this.showTopBar) {
			View view = View.inflate(getContext(), R.layout.top_common, null);
			// If inflation yields null the bar is skipped; titleLabel is set only on this path and
			// otherwise stays null.
			if ((view != null) && (rootLayout != null)) {
				rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				View backTextView = view.findViewById(R.id.common_back);
				backTextView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
				backTextView.setOnClickListener(new BackClickListener(this));

				ProviderRegistry.getInstance().applyStyle(backTextView, false);

				titleLabel = (TextView) view.findViewById(R.id.name_label);
			}
		}
		addContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; only the first press, not auto-repeats, schedules
		// DelayedCloseHandler 300 ms later. Returning false leaves the event unhandled by this
		// method.
		if ((keyCode == 4) && (event.getRepeatCount() == 0))
			new DelayedCloseHandler(this).sendEmptyMessageDelayed(0, 300L);
		return false;
	}

	/**
	 * Skips when already visible, so repeated onPageStarted calls show a single indicator.
	 */
	public final void showLoading() {
		if (getLoadingDialog().isShowing()) {
			return;
		}
		getLoadingDialog().setCancelable(false).show(1);
	}

}
