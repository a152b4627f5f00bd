/*
 * Both entry points run their base step, then start an AccountManager login on the context with a
 * ReadInfoCallback bound to this type, and return 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng.ui.account.AccountManager;

public class CMReadInfoNdAction extends ActionType {
    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        super.execute(action, handler, fromNewBookShop);
        startReadInfo(action, handler);
        return 0;
    }

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        startReadInfo(action, handler);
        return 0;
    }

    /**
     * Both paths share this one login call, and the callback receives this type.
     */
    private void startReadInfo(NdAction action, NdActionHandler handler) {
        AccountManager.getInstance().login(getContext(), new ReadInfoCallback(this));
    }
}
