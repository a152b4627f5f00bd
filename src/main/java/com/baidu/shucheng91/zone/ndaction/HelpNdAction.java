/*
 * Gets the help url for the context and opens it through HelpUtils when isAvailable accepts it;
 * otherwise shows a toast. Returns 0 in both cases.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.util.help.HelpUtils;

public class HelpNdAction extends ActionType {

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        String helpUrl = HelpUtils.getHelpUrl(getContext());
        if (!HelpUtils.isAvailable(helpUrl, getContext())) {
            ToastHelper.show(2131099982);
        } else {
            HelpUtils.open(getContext(), helpUrl);
        }

        return 0;
    }
}
