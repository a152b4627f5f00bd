/*
 * Loads the action's url into the given WebView when URLUtil.isNetworkUrl accepts it, meaning an
 * http or https url. Any other url shows the go_link_unsupported toast. Returns 0 either way.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastHelper;

public class GoNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);

        String urlStr = action.getUrl();
        if (URLUtil.isNetworkUrl(urlStr)) {
            view.loadUrl(urlStr);
        } else {
            ToastHelper.show(R.string.go_link_unsupported);
        }
        return 0;
    }

}
