package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.common.LastReadOpener;

public class LastReadNdAction extends ActionType {
    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        // Opened with a null second argument; the result is 0 whatever open does.
        LastReadOpener opener = new LastReadOpener(getContext(), null);
        opener.open();
        return 0;
    }
}
