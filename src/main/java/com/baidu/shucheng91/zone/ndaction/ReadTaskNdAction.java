/*
 * Both entry points run their base handling and then ask AccountManager to check login for the
 * current activity, passing a LoginCallback built with this action; both return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng.ui.account.AccountManager;

public class ReadTaskNdAction extends ActionType {

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        super.doAction(ndAction, handler, fromWebView);

        login();

        return 0;
    }

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);

        login();

        return 0;
    }

    private void login() {
        AccountManager.getInstance().checkLogin(getActivity(), new LoginCallback(this));
    }
}
