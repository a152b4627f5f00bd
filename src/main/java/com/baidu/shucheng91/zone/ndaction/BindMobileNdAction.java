/*
 * Both entry points run their base step, then start an AccountManager login on the context with a
 * BindMobileCallback bound to this type, and return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng.ui.account.AccountManager;

public class BindMobileNdAction extends ActionType {
    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        super.execute(action, handler, fromNewBookShop);
        startBindMobile(action, handler);
        return 0;
    }

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        startBindMobile(action, handler);
        return 0;
    }

    /**
     * Both paths share this one login call, and the callback receives this type.
     */
    private void startBindMobile(NdAction action, NdActionHandler handler) {
        AccountManager.getInstance().login(getContext(), new BindMobileCallback(this));
    }
}
