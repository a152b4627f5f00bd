/*
 * Resolves the action's url with BookHelper.resolveSnsUrl and builds it with UrlBuilder. Screen
 * parameters are added when neither "resolution" nor "ver" appears in it. The url is loaded into
 * the given WebView only when there is one and the context is a CommWebViewActivity; otherwise a
 * CommWebViewActivity is opened on it with "search".
 */
package com.baidu.shucheng91.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.common.BookHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.util.DisplayUtil;

public class GoSnsNdAction extends ActionType {

    @Override
    public int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);

        String url = BookHelper.resolveSnsUrl(action.getUrl());
        if (!TextUtils.isEmpty(url)) {
            url = UrlBuilder.build(getContext(), url);
            if (url.indexOf("resolution") < 0 && url.indexOf("ver") < 0) {
                url = DisplayUtil.appendScreenParams(url);
            }

        }

        // An empty resolved url skips the building above but is still passed on here.
        if (view == null || !(getContext() instanceof CommWebViewActivity)) {
            CommWebViewActivity.open(getContext(), url, "search");
        } else {
            view.loadUrl(url);
        }

        return 0;
    }

}
