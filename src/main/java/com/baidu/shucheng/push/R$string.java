package com.baidu.shucheng.push;

/**
 * String resource IDs resolved at runtime through Resources.getString. The text shown comes from
 * the locale-specific resource values, not from this class, so translations change without
 * touching these numbers.
 */
public final class R$string {
    /**
     * Each value must match the packaged resource table. A stale or hand-edited ID makes getString
     * throw Resources.NotFoundException or return unrelated text. These are compile-time
     * constants, so callers keep an old value until they are recompiled too.
     */
    public static final int app_name = 2131624052;
    public static final int hms_abort = 2131624701;
    public static final int hms_abort_message = 2131624702;
    public static final int hms_base_google = 2131624703;
    public static final int hms_base_vmall = 2131624704;
    public static final int hms_bindfaildlg_message = 2131624705;
    public static final int hms_bindfaildlg_title = 2131624706;
    public static final int hms_cancel = 2131624707;
    public static final int hms_check_failure = 2131624708;
    public static final int hms_check_no_update = 2131624709;
    public static final int hms_checking = 2131624710;
    public static final int hms_confirm = 2131624711;
    public static final int hms_download_failure = 2131624712;
    public static final int hms_download_no_space = 2131624713;
    public static final int hms_download_retry = 2131624714;
    public static final int hms_downloading = 2131624715;
    public static final int hms_downloading_loading = 2131624716;
    public static final int hms_downloading_new = 2131624717;
    public static final int hms_gamebox_name = 2131624718;
    public static final int hms_install = 2131624719;
    public static final int hms_install_message = 2131624720;
    public static final int hms_push_channel = 2131624721;
    public static final int hms_push_google = 2131624722;
    public static final int hms_push_vmall = 2131624723;
    public static final int hms_retry = 2131624724;
    public static final int hms_update = 2131624725;
    public static final int hms_update_continue = 2131624726;
    public static final int hms_update_message = 2131624727;
    public static final int hms_update_message_new = 2131624728;
    public static final int hms_update_nettype = 2131624729;
    public static final int hms_update_title = 2131624730;
    public static final int jg_channel_name_p_default = 2131624776;
    public static final int jg_channel_name_p_high = 2131624777;
    public static final int jg_channel_name_p_low = 2131624778;
    public static final int jg_channel_name_p_min = 2131624779;
    public static final int push_cat_body = 2131625311;
    public static final int push_cat_head = 2131625312;
    public static final int upsdk_app_dl_installing = 2131625844;
    public static final int upsdk_app_download_info_new = 2131625845;
    public static final int upsdk_app_size = 2131625846;
    public static final int upsdk_app_version = 2131625847;
    public static final int upsdk_cancel = 2131625848;
    public static final int upsdk_checking_update_prompt = 2131625849;
    public static final int upsdk_choice_update = 2131625850;
    public static final int upsdk_connect_server_fail_prompt_toast = 2131625851;
    public static final int upsdk_detail = 2131625852;
    public static final int upsdk_getting_message_fail_prompt_toast = 2131625853;
    public static final int upsdk_install = 2131625854;
    public static final int upsdk_no_available_network_prompt_toast = 2131625855;
    public static final int upsdk_ota_app_name = 2131625856;
    public static final int upsdk_ota_cancel = 2131625857;
    public static final int upsdk_ota_force_cancel_new = 2131625858;
    public static final int upsdk_ota_notify_updatebtn = 2131625859;
    public static final int upsdk_ota_title = 2131625860;
    public static final int upsdk_storage_utils = 2131625861;
    public static final int upsdk_store_url = 2131625862;
    public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131625863;
    public static final int upsdk_third_app_dl_install_failed = 2131625864;
    public static final int upsdk_third_app_dl_sure_cancel_download = 2131625865;
    public static final int upsdk_update_check_no_new_version = 2131625866;
    public static final int upsdk_updating = 2131625867;

    /**
     * Private so the class cannot be instantiated. It exists only for its constants.
     */
    private R$string() {
    }
}
