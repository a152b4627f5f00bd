/*
 * Opens the Setting activity from the action's context each time this action runs, ignoring every
 * parameter and returning 0.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.setting.Setting;

public class SettingNdAction extends BaseNdAction {

	@Override
	protected final int execute(WebView webView, ActionParams params,
			ActionHandler actionHandler) {
		super.execute(webView, params, actionHandler);
		Intent intent = new Intent(getContext(), Setting.class);
		getContext().startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "setting";
	}

}
