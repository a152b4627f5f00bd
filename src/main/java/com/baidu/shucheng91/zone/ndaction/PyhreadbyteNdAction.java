/*
 * Both entry points go through doWebAction, which runs the base web handling and returns 0 whether
 * or not an activity and an action are present.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

public class PyhreadbyteNdAction extends ActionType {

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);

        Activity activity = getActivity();

        // The early exit and the normal path return the same 0, so callers cannot tell the two
        // cases apart.
        if (activity == null || ndAction == null) {
            return 0;
        }

        return 0;
    }

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {
        // Passes a null WebView, so the plain entry point reuses the web handler without a page.
        return doWebAction(null, ndAction, handler);
    }
}
