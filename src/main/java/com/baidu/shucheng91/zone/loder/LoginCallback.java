/*
 * Back button of the custom count view: hides the soft keyboard for the count input, then runs
 * InputFocusDelayRunnable 100 ms later.
 */
package com.baidu.shucheng91.zone.loder;

import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.AccountManager;

class LoginCallback extends AccountManager.LoginCallback {
    final BuyButtonClickListener listener;

    LoginCallback(BuyButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoggedIn() {
        listener.startDownload();
    }

    @Override
    public void onLoginRequired(boolean f) {
        LoginActivity.start(listener.popup.activity);
    }
}
