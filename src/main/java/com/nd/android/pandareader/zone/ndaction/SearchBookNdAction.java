/*
 * Passes a "keyword" parameter from a web action on to a registered KeywordListener. execute
 * delegates with recheck set to true. Nothing happens if params is null, if the keyword is null or
 * empty, or if setListener has not been called first.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

public class SearchBookNdAction extends BaseNdAction {

	private KeywordListener listener;

	@Override
	protected final int execute(WebView webView, ActionParams params,
			ActionHandler actionHandler) {
		super.execute(webView, params, actionHandler);
		return executeAction(params, actionHandler, true);
	}

	@Override
	protected final int executeAction(ActionParams params,
			ActionHandler actionHandler, boolean recheck) {
		super.executeAction(params, actionHandler, recheck);
		if (params != null) {
			String keyword = params.getParam("keyword");
			if (!TextUtils.isEmpty(keyword)) {
				if (listener != null) {
					listener.onKeyword(keyword);
				}
			}
		}
		return 0;
	}

	@Override
	public final String getActionName() {
		return "searchbook";
	}

	public final void setListener(KeywordListener listener) {
		this.listener = listener;
	}

}
