/*
 * Watches page loads in a WeiboDialog's WebView and turns callback URLs into ShareCallback
 * results, with separate handling for each weiboType value. Callback detection happens in
 * onPageStarted, and for tencent also in shouldOverrideUrlLoading; the dialog's tokenReceived flag
 * keeps a token from being handled twice. onPageStarted shows the dialog's loading indicator
 * unless a back step is in progress, and onPageFinished hides it and clears goingBack. Load errors
 * are reported and close the dialog.
 */
package com.nd.android.pandareader.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.pandareader.share.auth.ShareAuthError;
import com.nd.android.pandareader.share.auth.ShareLoadError;
import com.nd.android.pandareader.share.sina.SinaResponseParser;
import com.nd.android.pandareaderlib.util.DebugLog;

/**
 * WebView Client
 * 
 */
class WeiboWebViewClient extends WebViewClient {

	final WeiboDialog dialog;

	/**
	 * Constructor
	 */
	WeiboWebViewClient(WeiboDialog d) {
		dialog = d;
	}

	private static boolean isCallbackUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme()) && "callback.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 根据不同类型分享方式做不同处理
		switch (dialog.weiboType) {
			case sina:
				// An sms: link opens the messaging app with the rest of the URL as the address,
				// e.g. "sms:12345" gives "12345"; returning true keeps the WebView from loading
				// it.
				if (url.startsWith("sms:")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.putExtra("address", url.replace("sms:", ""));
					intent.setType("vnd.android-dir/mms-sms");
					dialog.getContext().startActivity(intent);
					return true;
				}
				break;
			case tencent:
				// The token is taken here when navigation is redirected; the load still proceeds
				// through super.
				if (isCallbackUrl(url) && url.indexOf("access_token") != -1 && !dialog.tokenReceived) {
					dialog.handleAuthCallback(url);
				}
				break;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		DebugLog.log("WeiboDialog onReceivedError failingUrl:" + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Each load error is reported to the callback and then closes the dialog.
		dialog.callback.onError(new ShareLoadError(description, errorCode, failingUrl));
		dialog.handleBack(true);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling makes the WebView abandon the load on any certificate error.
		handler.cancel();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// 根据不同类型分享方式做不同处理
		switch (dialog.weiboType) {
			case sina:
				// No error and no error_code means success with all parsed parameters; error
				// "access_denied" means the user declined; other errors become ShareAuthError with
				// error_code parsed as an int, or 0 when absent. A non-numeric error_code throws
				// NumberFormatException.
				if (isCallbackUrl(url)) {
					Bundle params = SinaResponseParser.parse(url);
					String error = params.getString("error");
					String error_code = params.getString("error_code");
					if (error == null && error_code == null) {
						dialog.callback.onSuccess(params);
					} else {
						if ("access_denied".equals(error)) {
							dialog.callback.onCancel();
						} else {
							if (error_code == null) {
								dialog.callback.onError(new ShareAuthError(error, 0));
							} else {
								dialog.callback.onError(new ShareAuthError(error, Integer.parseInt(error_code)));
							}
						}
					}

					// Stops the callback page load and closes; the return skips the loading
					// indicator.
					view.stopLoading();
					dialog.handleBack(true);
					return;
				}
				break;
			case tencent:
				// Callback pages return early so no indicator is shown for them; the token is
				// handled only if not already received.
				if (isCallbackUrl(url)) {
					if (url.indexOf("access_token") != -1 && !dialog.tokenReceived) {
						dialog.handleAuthCallback(url);
					}
					return;
				}
				break;
			case baidu:
				// Records the first started URL other than the ThirdLogin page; handleBack stops
				// stepping back once it reaches that URL.
				if (TextUtils.isEmpty(dialog.firstPageUrl) && !url.equals("http://login.example/ThirdLogin.aspx")) {
					dialog.firstPageUrl = url;
				}

				if (url.startsWith("https://account.example/baidu/GetLoginToken.htm")) {
					Bundle params = SinaResponseParser.parse(url);
					String token = params.getString("UserLoginToken");
					// A non-empty UserLoginToken parameter means success; an empty or missing one
					// is reported as cancel.
					if (!TextUtils.isEmpty(token)) {
						dialog.callback.onSuccess(params);
					} else {
						dialog.callback.onCancel();
					}

					view.stopLoading();
					dialog.handleBack(true);
					return;
				}
				break;
		}
		super.onPageStarted(view, url, favicon);
		// Back steps started by handleBack load without showing the indicator.
		if (!dialog.goingBack) {
			dialog.showLoading();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		switch (dialog.weiboType) {
			case sina:
				break;
			case tencent:
				break;
			case baidu:
				break;
		}

		// The indicator stays up while the ThirdLogin page is loaded; any other finished page
		// hides it.
		if (!url.equals("http://login.example/ThirdLogin.aspx")) {
			dialog.hideLoading();
		}

		// Cleared after every finished page so only the back step itself skips the indicator.
		dialog.goingBack = false;
	}
}
