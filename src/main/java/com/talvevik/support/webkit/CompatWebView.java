package com.talvevik.support.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WebView that routes long clicks and downloads through its own proxies and
 * ignores all load requests once it has been destroyed.
 */
public class CompatWebView extends WebView {

	static {
		// Runs once when the class is initialized, before any instance is constructed.
		WebCompatConfig.enableFeatureA(true);
		WebCompatConfig.enableFeatureB(true);
	}

	/**
	 * Construct a new WebView with a Context object.
	 * 
	 * @param context A Context object used to access application assets.
	 */
	public CompatWebView(final Context context) {
		super(context);
		// Field initializers have already run, so the proxies and the load flag exist when
		// initWebView uses them.
		initWebView();
	}

	/**
	 * Construct a new WebView with layout parameters.
	 * 
	 * @param context A Context object used to access application assets.
	 * @param attrs An AttributeSet passed to our parent.
	 */
	public CompatWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	/**
	 * Construct a new WebView with layout parameters and a default style.
	 * 
	 * @param context A Context object used to access application assets.
	 * @param attrs An AttributeSet passed to our parent.
	 * @param defStyle The default style.
	 */
	public CompatWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	private final AtomicBoolean loadEnabled = new AtomicBoolean(true);

	private WebViewHelper webHelper;

	@Override
	public void setOnLongClickListener(final View.OnLongClickListener listener) {
		// Only the proxy itself reaches WebView; any other listener is kept in
		// userLongClickListener, so callers can never replace the proxy.
		if(listener == longClickProxy) {
			super.setOnLongClickListener(listener);
		} else {
			userLongClickListener = listener;
		}
	}
	private View.OnLongClickListener longClickProxy   = new LongClickProxy(this);
	View.OnLongClickListener userLongClickListener;

	@Override
	public void setDownloadListener(final DownloadListener listener) {
		// Same rule as for long clicks: WebView only ever holds downloadProxy.
		if(listener == downloadProxy) {
			super.setDownloadListener(listener);
		} else {
			userDownloadListener = listener;
		}
	}

	private DownloadListener downloadProxy = new DownloadProxy(this);
	DownloadListener userDownloadListener;

	@TargetApi(value = Build.VERSION_CODES.FROYO)
	@Override
	public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
		// After destroy every load call returns silently.
		if(loadEnabled.get()) {
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	@Override
	public void loadUrl(final String url) {
		if(loadEnabled.get()) {
			super.loadUrl(url);
		}
	}

	@Override
	public void postUrl(final String url, final byte[] postData) {
		if(loadEnabled.get()) {
			super.postUrl(url, postData);
		}
	}

	@Override
	public void loadData(final String data, final String mimeType, final String encoding) {
		if(loadEnabled.get()) {
			super.loadData(data, mimeType, encoding);
		}
	}

	@Override
	public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl) {
		if(loadEnabled.get()) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	/**
	 * 初始化
	 */
	private void initWebView() {
		webHelper = WebViewHelper.create(this);
		webHelper.init();
		webHelper.attach();
		// Goes through the override, whose identity check hands the proxy to WebView.
		this.setOnLongClickListener(longClickProxy);
		this.setDownloadListener(downloadProxy);
	}

	@Override
	public void destroy() {
		// The flag is never set back to true, so a destroyed instance never loads again.
		loadEnabled.compareAndSet(true, false);
		super.destroy();
	}
}
