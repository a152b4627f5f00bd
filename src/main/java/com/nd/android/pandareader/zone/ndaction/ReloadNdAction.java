/*
 * Reloads the page in a WebView. When a handler is present and the view's tag under tagKey equals
 * reloadExpandTag, it sends message 3101 to the handler instead.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.R;

public class ReloadNdAction extends BaseNdAction {

    @Override
    public final int handle(final WebView webView,
            final ActionParams actionParams, final ActionHandler actionHandler) {
        super.handle(webView, actionParams, actionHandler);
        // webView must not be null on either branch.
        if (actionHandler != null) {
            Object tag = webView.getTag(tagKey);
            if (tag != null && reloadExpandTag.equals(tag)) {
                actionHandler.sendEmptyMessage(3101);
            } else {
                webView.reload();
            }
        } else {
            webView.reload();
        }
        return 0;
    }

    @Override
    public final String getName() {
        return "reload";
    }

    public static String reloadExpandTag = "reload_expand";

    /**
     * A resource id is used as the key because View.setTag(int, Object) accepts only application
     * resource ids.
     */
    public static int tagKey = R.string.app_name;
}
