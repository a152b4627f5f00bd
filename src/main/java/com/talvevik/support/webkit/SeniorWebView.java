/*
 * CompatWebView that fixes its WebViewClient and WebChromeClient to compat clients, both built
 * around one DefaultWebApiClient. Its public client setters ignore their argument. destroy tears
 * down the view client before the parent stops loads.
 */
package com.talvevik.support.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class SeniorWebView extends CompatWebView {

	public SeniorWebView(final Context context) {
		super(context);
		initWebView();
	}

	public SeniorWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public SeniorWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	WebApiClient webApiClient;

	private WebApiClient defaultApiClient = new DefaultWebApiClient(this);

	private CompatWebViewClient compatClient;
	private CompatWebChromeClient chromeClient;

	/**
	 * This private method is separate from the parent's. It runs after super() and after field
	 * initializers, so defaultApiClient already exists here.
	 */
	private void initWebView() {
		// webClient
		compatClient = new CompatWebViewClient(defaultApiClient);
		// super is needed here because this class's own setter discards its argument.
		super.setWebViewClient(compatClient);
		// chromeClient
		chromeClient = new CompatWebChromeClient(defaultApiClient);
		super.setWebChromeClient(chromeClient);
	}

	public void setWebApiClient(final WebApiClient client) {
		webApiClient = client;
	}

	/**
	 * 重新加载
	 */
	@Override
	public void reload() {
		super.reload();
	}

	@Deprecated
	@Override
	public void setWebChromeClient(final WebChromeClient client) {}

	@Deprecated
	@Override
	public void setWebViewClient(final WebViewClient client) {}

	@Override
	public void destroy() {
		compatClient.destroy();
		// compatClient is set by every constructor, so it is non-null here.
		super.destroy();
	}
}
