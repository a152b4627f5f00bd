/*
 * Opens a server page named by the action's URL, either inside the current browser view or through
 * a separate opener. The relative path from UrlHelper is appended to AppConfig.baseUrl with fixed
 * query fields for the mobile key and session id. The result then goes through
 * DensityUtil.processUrl, StringCodec.decode and DensityUtil.processUrl again.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.zone.ndaction.ActionType;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;

import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareader.common.StringCodec;
import com.nd.android.pandareader.common.UrlHelper;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyUtil;

public class VisitNdAction extends ActionType {

	@Override
	protected final int execute(WebView webView, NdAction params,
			NdActionHandler actionHandler) {
		super.execute(webView, params, actionHandler);
		int resultCode = 0;

		String realUrl = UrlHelper.getUrl(params.getUrl());
		String url = null;
		// A null or empty path leaves url null, so null is what reaches the opener or the WebView.
		if (realUrl != null && !realUrl.equals("")) {
			StringBuilder builder = new StringBuilder();
			builder.append(AppConfig.baseUrl).append(realUrl)
					.append("&mt=4&mobilekey=")
					.append(MobileKeyUtil.getMobileKey(ApplicationInit.appContext))
					.append("&sessionid=").append(SessionManager.getSessionId());
			
			url = DensityUtil.processUrl(builder.toString());
		}

		if (!TextUtils.isEmpty(url)) {
			url = StringCodec.decode(url);
			url = DensityUtil.processUrl(url);
		}
		// Loading in place needs both a WebView and a ShowInfoBrowserActivity context. Otherwise
		// DensityUtil.openUrl handles the address.
		if (webView == null
				|| !(getContext() instanceof ShowInfoBrowserActivity)) {
			DensityUtil.openUrl(getContext(), url);
		} else {
			webView.loadUrl(url);
		}

		return resultCode;
	}

	@Override
	public final String getActionName() {
		return "visit";
	}

}
