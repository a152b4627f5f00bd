/*
 * Runs only the base web handling for this action and then returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class ReadNdAction extends ActionType {

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);

        return 0;
    }
}
