/*
 * Runs the base step, then creates a LastReadLauncher on the context and calls launch on it.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.common.LastReadLauncher;

public class LastReadNdAction extends ActionType {
    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        // The result is 0 whatever launch does.
        LastReadLauncher opener = new LastReadLauncher(getContext());
        opener.launch();
        return 0;
    }
}
