package com.baidu.shucheng.ui.common;

import android.view.View;
import android.widget.PopupWindow;

/** The app's popup menus: a PopupWindow around a content view. */
public class CommonPopupWindow extends PopupWindow {

    public CommonPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
