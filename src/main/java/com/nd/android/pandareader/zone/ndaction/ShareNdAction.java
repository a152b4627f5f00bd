/*
 * Starts sharing from a web action, going through login first when no session exists. Both
 * branches read the random flag from params and pass true only when it equals "1". The login
 * screen gets the flag as an intent extra, and the share screen gets it inside a Bundle, under the
 * same "randomShareBook" key.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

public class ShareNdAction extends BaseNdAction {

	@Override
	protected final int execute(WebView webView, ActionParams params,
			ActionHandler actionHandler) {
		return executeAction(params, actionHandler, false);
	}

	@Override
	protected final int executeAction(ActionParams params,
			ActionHandler actionHandler, boolean recheck) {

		// Without a login the user is sent to UserLoginActivity instead of the share screen, and
		// the flag travels with them.
		if (!SessionManager.isLogin()) {
			Intent intent = new Intent(getContext(), UserLoginActivity.class);
			String strRandomShare = params.getRandomFlag();
			if (strRandomShare.equals("1")) {

				intent.putExtra("randomShareBook", true);
			} else {
				intent.putExtra("randomShareBook", false);
			}
			getContext().startActivity(intent);
		} else {
			Intent intent = new Intent(getContext(), ShakeShareGroup.class);
			Bundle bundle = new Bundle();
			String strRandomShare = params.getRandomFlag();
			if (strRandomShare.equals("1")) {
				bundle.putBoolean("randomShareBook", true);
			} else {
				bundle.putBoolean("randomShareBook", false);
			}
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}

		return 0;
	}

	@Override
	public final String getActionName() {
		return "share";
	}

}
