/*
 * The WebView path only runs the base step and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class CollectionNdAction extends ActionType {
    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        return 0;
    }
}
