/*
 * Republishes the app's string resource ids under this package: each public static final int
 * copies the field of the same name in the imported application R.string when this class is
 * initialized. The fields hold resource ids, not text; the text is obtained by resolving an id
 * through the app's resources. The class has no other members besides a private constructor.
 */
package com.baidu.shucheng.push;

import com.nd.android.pandareader.R;

/**
 * The $ gives this top-level class the binary name com.baidu.shucheng.push.R$string, which a
 * nested string class of an R class in this package would also take. Class.forName with that name
 * loads this class, and a nested class of that name here would clash with it.
 */
public final class R$string {
    /**
     * Every right-hand side must exist in the app's R.string, or the build fails. Adding an entry
     * therefore needs the string resource declared in the app first, under the same name.
     */
    public static final int app_name = R.string.app_name;
    /**
     * For example, hms_abort equals R.string.hms_abort. Resolving it, for instance through
     * Context.getString, yields the text for the current configuration, so the shown words may
     * vary with locale while this int stays the same.
     */
    public static final int hms_abort = R.string.hms_abort;
    public static final int hms_abort_message = R.string.hms_abort_message;
    public static final int hms_base_google = R.string.hms_base_google;
    public static final int hms_base_vmall = R.string.hms_base_vmall;
    public static final int hms_bindfaildlg_message = R.string.hms_bindfaildlg_message;
    public static final int hms_bindfaildlg_title = R.string.hms_bindfaildlg_title;
    public static final int hms_cancel = R.string.hms_cancel;
    public static final int hms_check_failure = R.string.hms_check_failure;
    public static final int hms_check_no_update = R.string.hms_check_no_update;
    public static final int hms_checking = R.string.hms_checking;
    public static final int hms_confirm = R.string.hms_confirm;
    public static final int hms_download_failure = R.string.hms_download_failure;
    public static final int hms_download_no_space = R.string.hms_download_no_space;
    public static final int hms_download_retry = R.string.hms_download_retry;
    public static final int hms_downloading = R.string.hms_downloading;
    public static final int hms_downloading_loading = R.string.hms_downloading_loading;
    public static final int hms_downloading_new = R.string.hms_downloading_new;
    public static final int hms_gamebox_name = R.string.hms_gamebox_name;
    public static final int hms_install = R.string.hms_install;
    public static final int hms_install_message = R.string.hms_install_message;
    public static final int hms_push_channel = R.string.hms_push_channel;
    public static final int hms_push_google = R.string.hms_push_google;
    public static final int hms_push_vmall = R.string.hms_push_vmall;
    public static final int hms_retry = R.string.hms_retry;
    public static final int hms_update = R.string.hms_update;
    public static final int hms_update_continue = R.string.hms_update_continue;
    public static final int hms_update_message = R.string.hms_update_message;
    public static final int hms_update_message_new = R.string.hms_update_message_new;
    public static final int hms_update_nettype = R.string.hms_update_nettype;
    public static final int hms_update_title = R.string.hms_update_title;
    /**
     * These four entries differ only in their last part. Each copies a separate R.string field, so
     * code must pick the one it needs by name.
     */
    public static final int jg_channel_name_p_default = R.string.jg_channel_name_p_default;
    public static final int jg_channel_name_p_high = R.string.jg_channel_name_p_high;
    public static final int jg_channel_name_p_low = R.string.jg_channel_name_p_low;
    public static final int jg_channel_name_p_min = R.string.jg_channel_name_p_min;
    public static final int push_cat_body = R.string.push_cat_body;
    public static final int push_cat_head = R.string.push_cat_head;
    public static final int upsdk_app_dl_installing = R.string.upsdk_app_dl_installing;
    public static final int upsdk_app_download_info_new = R.string.upsdk_app_download_info_new;
    public static final int upsdk_app_size = R.string.upsdk_app_size;
    public static final int upsdk_app_version = R.string.upsdk_app_version;
    public static final int upsdk_cancel = R.string.upsdk_cancel;
    public static final int upsdk_checking_update_prompt = R.string.upsdk_checking_update_prompt;
    public static final int upsdk_choice_update = R.string.upsdk_choice_update;
    public static final int upsdk_connect_server_fail_prompt_toast = R.string.upsdk_connect_server_fail_prompt_toast;
    public static final int upsdk_detail = R.string.upsdk_detail;
    public static final int upsdk_getting_message_fail_prompt_toast = R.string.upsdk_getting_message_fail_prompt_toast;
    public static final int upsdk_install = R.string.upsdk_install;
    public static final int upsdk_no_available_network_prompt_toast = R.string.upsdk_no_available_network_prompt_toast;
    public static final int upsdk_ota_app_name = R.string.upsdk_ota_app_name;
    public static final int upsdk_ota_cancel = R.string.upsdk_ota_cancel;
    public static final int upsdk_ota_force_cancel_new = R.string.upsdk_ota_force_cancel_new;
    public static final int upsdk_ota_notify_updatebtn = R.string.upsdk_ota_notify_updatebtn;
    public static final int upsdk_ota_title = R.string.upsdk_ota_title;
    public static final int upsdk_storage_utils = R.string.upsdk_storage_utils;
    /**
     * Like every other field, this is an int id. Any address it names is known only after the id
     * is resolved through the app's resources, not from this constant.
     */
    public static final int upsdk_store_url = R.string.upsdk_store_url;
    public static final int upsdk_third_app_dl_cancel_download_prompt_ex = R.string.upsdk_third_app_dl_cancel_download_prompt_ex;
    public static final int upsdk_third_app_dl_install_failed = R.string.upsdk_third_app_dl_install_failed;
    public static final int upsdk_third_app_dl_sure_cancel_download = R.string.upsdk_third_app_dl_sure_cancel_download;
    public static final int upsdk_update_check_no_new_version = R.string.upsdk_update_check_no_new_version;
    public static final int upsdk_updating = R.string.upsdk_updating;

    /**
     * This private, sole constructor leaves the class with static constants only, and no instance
     * can be created from outside.
     */
    private R$string() {
    }
}
