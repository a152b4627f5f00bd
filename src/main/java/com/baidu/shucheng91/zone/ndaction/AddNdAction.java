/*
 * Hands the action to a new DynamicNdAction that shares this type's context: the WebView path runs
 * its execute with a null handler, and the other path calls its dispatch.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class AddNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        ActionType type = new DynamicNdAction();
        type.setContext(getContext());
        return type.execute(view, action, null, false);
    }

    @Override
    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        ActionType type = new DynamicNdAction();
        type.setContext(getContext());
        return type.dispatch(action);
    }
}
