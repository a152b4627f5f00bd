/*
 * Runs the base step, then opens FileBrowserActivity from the context with no extras and returns
 * 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.baidu.shucheng.ui.filebrowser.FileBrowserActivity;

/**
 * 本地书库
 */
public class LocalLibNdAction extends ActionType{

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
		Intent intent = new Intent(getContext(), FileBrowserActivity.class);
		getContext().startActivity(intent);
		return 0;
    }
}
