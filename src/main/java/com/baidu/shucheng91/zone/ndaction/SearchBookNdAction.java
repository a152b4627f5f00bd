/*
 * Passes a non-empty keyword parameter to the KeywordListener. The web entry point runs the base
 * web handling and then doAction with fromWebView true, so that path runs both base handlers.
 * Every path returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

public class SearchBookNdAction extends ActionType {

    private KeywordListener keywordListener;

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);

        return doAction(ndAction, handler, true);
    }

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        super.doAction(ndAction, handler, fromWebView);

        // A null action stops after the base handling.
        if (ndAction == null) {
            return 0;
        }
        String key = ndAction.getParam("keyword");
        if (!TextUtils.isEmpty(key)) {
            // With no listener assigned, the keyword is ignored.
            if (keywordListener != null) {
                keywordListener.onKeyword(key);
            }
        }

        return 0;
    }
}
