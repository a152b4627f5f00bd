/*
 * Republishes the app's drawable resource ids under this package: each public static final int
 * copies the field of the same name in the imported application R.drawable when this class is
 * initialized. The $ in the class name gives it the binary name that a nested drawable class of an
 * R class in this package would have, so Class.forName with that name loads this class.
 */
package com.baidu.shucheng.push;

import com.nd.android.pandareader.R;

public final class R$drawable {
    public static final int icon = R.drawable.icon;
    public static final int jpush_ic_action_cancle = R.drawable.jpush_ic_action_cancle;
    public static final int jpush_ic_action_close = R.drawable.jpush_ic_action_close;
    public static final int jpush_ic_action_close2 = R.drawable.jpush_ic_action_close2;
    public static final int jpush_ic_richpush_actionbar_back = R.drawable.jpush_ic_richpush_actionbar_back;
    public static final int jpush_ic_richpush_actionbar_divider = R.drawable.jpush_ic_richpush_actionbar_divider;
    public static final int jpush_richpush_btn_selector = R.drawable.jpush_richpush_btn_selector;
    public static final int jpush_richpush_progressbar = R.drawable.jpush_richpush_progressbar;
    public static final int stat_sys_third_app_notify = R.drawable.stat_sys_third_app_notify;
    public static final int upsdk_btn_emphasis_normal_layer = R.drawable.upsdk_btn_emphasis_normal_layer;
    public static final int upsdk_cancel_bg = R.drawable.upsdk_cancel_bg;
    public static final int upsdk_cancel_normal = R.drawable.upsdk_cancel_normal;
    public static final int upsdk_cancel_pressed_bg = R.drawable.upsdk_cancel_pressed_bg;
    public static final int upsdk_third_download_bg = R.drawable.upsdk_third_download_bg;
    public static final int upsdk_update_all_button = R.drawable.upsdk_update_all_button;

    /**
     * This is the only constructor and it is private, so no instance can be made outside the
     * class.
     */
    private R$drawable() {
    }
}
