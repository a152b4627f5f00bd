/*
 * Opens the Setting screen from the current activity after the base web handling and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.baidu.shucheng91.setting.Setting;

public class SettingNdAction extends ActionType {

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);

        Intent intent = new Intent(getActivity(), Setting.class);
        // The current activity both builds the Intent and starts it, so this path needs
        // getActivity to be non-null.
        getActivity().startActivity(intent);
        return 0;
    }
}
