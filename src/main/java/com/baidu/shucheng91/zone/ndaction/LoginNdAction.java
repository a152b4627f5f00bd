/*
 * Starts an AccountManager login on the context with a LoginCallback bound to this type and
 * returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng.ui.account.AccountManager;

public class LoginNdAction extends ActionType {

    @Override
    public int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        AccountManager.getInstance().login(getContext(), new LoginCallback(LoginNdAction.this));
        return 0;
    }
}
