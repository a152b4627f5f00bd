package com.baidu.shucheng91.zone.search.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The drop-down of filter rows under a tab strip: the whole content view (a dimmed backdrop with
 * the menu on top) fills the width; the listener hears when it closes.
 */
public class FilterPopupWindow extends PopupWindow {

    public interface OnPopupDismissListener {
        void onDismiss();
    }

    public FilterPopupWindow(View contentView, View menuView, final OnPopupDismissListener listener) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setOutsideTouchable(true);
        menuView.setClickable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }
}
