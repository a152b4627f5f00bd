package com.baidu.shucheng.push;

/**
 * Drawable resource IDs. Each value must equal the ID in the packaged resource table, or lookups
 * load the wrong image or throw Resources.NotFoundException.
 */
public final class R$drawable {
    public static final int icon = 2131231784;
    public static final int jpush_ic_action_cancle = 2131231905;
    public static final int jpush_ic_action_close = 2131231906;
    public static final int jpush_ic_action_close2 = 2131231907;
    public static final int jpush_ic_richpush_actionbar_back = 2131231908;
    public static final int jpush_ic_richpush_actionbar_divider = 2131231909;
    public static final int jpush_richpush_btn_selector = 2131231910;
    public static final int jpush_richpush_progressbar = 2131231911;
    public static final int stat_sys_third_app_notify = 2131232857;
    public static final int upsdk_btn_emphasis_normal_layer = 2131232985;
    public static final int upsdk_cancel_bg = 2131232986;
    public static final int upsdk_cancel_normal = 2131232987;
    public static final int upsdk_cancel_pressed_bg = 2131232988;
    public static final int upsdk_third_download_bg = 2131232989;
    public static final int upsdk_update_all_button = 2131232990;

    /**
     * Private so this constants holder is never instantiated.
     */
    private R$drawable() {
    }
}
