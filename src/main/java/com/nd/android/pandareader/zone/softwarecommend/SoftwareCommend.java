/*
 * Shows a title-less screen whose main view is a WebView that loads the URL ServiceUrlResolver
 * builds from ApiUrls.SOFTWARE_COMMEND_URL. JavaScript is turned on and page events go through a
 * ZoneWebViewClient that reports to a SoftwareCommendWebListener tied to this activity. The back
 * view is wired to a SoftwareCommendBackListener. onDestroy and onSkinChanged only defer to
 * BaseActivity.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nd.android.pandareader.ApiUrls;
import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.ServiceUrlResolver;
import com.nd.android.pandareader.zone.ZoneWebViewClient;

public class SoftwareCommend extends BaseActivity {
	WebView webView = null;
	AnimationDrawable loadingAnimation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content view is set, so this
		// call has to stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wait);
		this.setContentView(R.layout.software_commend_layout);
		// backClickListener is a field initializer, so it is already built when onCreate runs and
		// is not null here.
		findViewById(R.id.back).setOnClickListener(backClickListener);
		webView = (WebView) findViewById(R.id.centerView);

		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 保存表单数据
		webSettings.setSaveFormData(true);
		// Form data is kept, but the WebView is told not to store passwords.
		webSettings.setSavePassword(false);
		webView.loadUrl(ServiceUrlResolver.resolve(ApiUrls.SOFTWARE_COMMEND_URL));
		ZoneWebViewClient webViewClient = new ZoneWebViewClient(this);
		webViewClient.setWebClientListener(new SoftwareCommendWebListener(
				SoftwareCommend.this));
		webView.setWebViewClient(webViewClient);

	}

	// 返回按钮点击事件
	View.OnClickListener backClickListener = new SoftwareCommendBackListener(this);

	// 销毁view
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 皮肤改变
	@Override
	public void onSkinChanged(boolean skinSwitch) {
		super.onSkinChanged(skinSwitch);
	}

}
