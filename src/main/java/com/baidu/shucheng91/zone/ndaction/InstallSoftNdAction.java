/*
 * Opens NdbDispatcher with an InstallCallback that holds this type and the action, and returns 0.
 * The non-WebView path calls it with a null view and a null handler.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.dispatch.NdbDispatcher;

public class InstallSoftNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        NdbDispatcher.open(getContext(), new InstallCallback(this, action));
        return 0;
    }

    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        return execute(null, action, null);
    }
}
