/*
 * Steps the WebView back through its history. When it has no history, the context activity is
 * finished if DisplayUtil.canFinish allows it.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.util.DisplayUtil;

public class BackNdAction extends ActionType {

    @Override
    public int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        // The view must not be null here, since canGoBack is called on it directly.
        if (view.canGoBack()) {
            view.goBack();
        } else {
            if (DisplayUtil.canFinish(getContext())) {
                getContext().finish();
            }
        }
        return 0;
    }
}
