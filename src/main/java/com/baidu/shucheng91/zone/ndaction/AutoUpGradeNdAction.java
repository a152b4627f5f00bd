/*
 * Opens NdbDispatcher with an UpgradeCallback bound to this type and returns 0. The non-WebView
 * path reuses it with a null view and a null handler.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.dispatch.NdbDispatcher;

public class AutoUpGradeNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction ndaction,
                          NdActionHandler handler) {
        super.execute(view, ndaction, handler);
        NdbDispatcher.open(getContext(), new UpgradeCallback(AutoUpGradeNdAction.this));
        return 0;
    }

    @Override
    protected int execute(NdAction ndaction, NdActionHandler handler,
                          boolean fromNewBookShop) {
        return execute(null, ndaction, null);
    }
}
