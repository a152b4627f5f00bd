/*
 * Republishes the app's id resources under a class named R$id in this package: every field is a
 * public static final int copied from the field of the same name in the imported application R.id,
 * so each holds the app's value once this class is initialized. The class holds only these static
 * copies and a private constructor, so it carries no other state and is never instantiated by
 * other code.
 */
package com.baidu.shucheng.push;

import com.nd.android.pandareader.R;

/**
 * The $ gives this top-level class the binary name com.baidu.shucheng.push.R$id, the same name a
 * nested id class of an R class in this package would take. Adding such a nested class here would
 * clash with it, and Class.forName with that name loads this class.
 */
public final class R$id {
    /**
     * Each line must name a field that exists in the app's R.id, or this class does not compile. A
     * resource removed from the app therefore shows up here as a build error, not as a wrong id at
     * run time.
     */
    public static final int action = R.id.action;
    public static final int actionbarLayoutId = R.id.actionbarLayoutId;
    public static final int allsize_textview = R.id.allsize_textview;
    public static final int appsize_textview = R.id.appsize_textview;
    public static final int banner_body = R.id.banner_body;
    public static final int banner_content_root = R.id.banner_content_root;
    public static final int banner_image = R.id.banner_image;
    public static final int banner_image_only = R.id.banner_image_only;
    public static final int banner_root = R.id.banner_root;
    /**
     * Fields are kept in name order, and each local name equals its source name. A new entry
     * should keep both, so that lookups by name find the expected id, whether in code or through
     * reflection on this class.
     */
    public static final int banner_text_container = R.id.banner_text_container;
    public static final int banner_title = R.id.banner_title;
    public static final int cancel_bg = R.id.cancel_bg;
    public static final int cancel_imageview = R.id.cancel_imageview;
    public static final int content_layout = R.id.content_layout;
    public static final int content_textview = R.id.content_textview;
    public static final int divider = R.id.divider;
    public static final int download_info_progress = R.id.download_info_progress;
    public static final int enable_service_text = R.id.enable_service_text;
    public static final int fullWebView = R.id.fullWebView;
    /**
     * As an example of the copying, hms_message_text holds exactly the int in
     * R.id.hms_message_text when this class is first initialized. Passing either constant wherever
     * an id is expected gives the same result.
     */
    public static final int hms_message_text = R.id.hms_message_text;
    public static final int hms_progress_bar = R.id.hms_progress_bar;
    public static final int hms_progress_text = R.id.hms_progress_text;
    public static final int imgRichpushBtnBack = R.id.imgRichpushBtnBack;
    public static final int imgView = R.id.imgView;
    public static final int layout_version_2 = R.id.layout_version_2;
    public static final int name_layout = R.id.name_layout;
    public static final int name_textview = R.id.name_textview;
    public static final int popLayoutId = R.id.popLayoutId;
    public static final int pushPrograssBar = R.id.pushPrograssBar;
    /**
     * The entries from here to push_root_view share the push_ prefix, which belongs to the
     * resource names. Renaming a field here alone would break code that refers to R$id by that
     * name, while the resource itself would stay as it is.
     */
    public static final int push_big_bigtext_defaultView = R.id.push_big_bigtext_defaultView;
    public static final int push_big_bigview_defaultView = R.id.push_big_bigview_defaultView;
    public static final int push_big_defaultView = R.id.push_big_defaultView;
    public static final int push_big_notification = R.id.push_big_notification;
    public static final int push_big_notification_content = R.id.push_big_notification_content;
    public static final int push_big_notification_date = R.id.push_big_notification_date;
    public static final int push_big_notification_icon = R.id.push_big_notification_icon;
    public static final int push_big_notification_icon2 = R.id.push_big_notification_icon2;
    public static final int push_big_notification_title = R.id.push_big_notification_title;
    public static final int push_big_pic_default_Content = R.id.push_big_pic_default_Content;
    public static final int push_big_text_notification_area = R.id.push_big_text_notification_area;
    public static final int push_notification_banner_icon = R.id.push_notification_banner_icon;
    public static final int push_notification_banner_img = R.id.push_notification_banner_img;
    public static final int push_notification_banner_layout = R.id.push_notification_banner_layout;
    public static final int push_notification_big_icon = R.id.push_notification_big_icon;
    public static final int push_notification_content = R.id.push_notification_content;
    public static final int push_notification_content_one_line = R.id.push_notification_content_one_line;
    public static final int push_notification_date = R.id.push_notification_date;
    public static final int push_notification_dot = R.id.push_notification_dot;
    public static final int push_notification_fb_content = R.id.push_notification_fb_content;
    /**
     * Several ids differ only by a trailing number, such as no_like1 to no_like4 and icon and
     * icon2. Each copies its own R.id field, so code should name each one rather than compute one
     * from another.
     */
    public static final int push_notification_fb_content_no_like1 = R.id.push_notification_fb_content_no_like1;
    public static final int push_notification_fb_content_no_like2 = R.id.push_notification_fb_content_no_like2;
    public static final int push_notification_fb_content_no_like3 = R.id.push_notification_fb_content_no_like3;
    public static final int push_notification_fb_content_no_like4 = R.id.push_notification_fb_content_no_like4;
    public static final int push_notification_for_bottom_margin = R.id.push_notification_for_bottom_margin;
    public static final int push_notification_header_expand = R.id.push_notification_header_expand;
    public static final int push_notification_header_neg_fb = R.id.push_notification_header_neg_fb;
    public static final int push_notification_layout_lefttop = R.id.push_notification_layout_lefttop;
    public static final int push_notification_layout_time = R.id.push_notification_layout_time;
    public static final int push_notification_main_layout = R.id.push_notification_main_layout;
    public static final int push_notification_null = R.id.push_notification_null;
    public static final int push_notification_small_icon = R.id.push_notification_small_icon;
    public static final int push_notification_style_1 = R.id.push_notification_style_1;
    public static final int push_notification_style_1_banner_icon = R.id.push_notification_style_1_banner_icon;
    public static final int push_notification_style_1_big_icon = R.id.push_notification_style_1_big_icon;
    public static final int push_notification_style_1_content = R.id.push_notification_style_1_content;
    public static final int push_notification_style_1_date = R.id.push_notification_style_1_date;
    public static final int push_notification_style_1_main_layout = R.id.push_notification_style_1_main_layout;
    public static final int push_notification_style_1_title = R.id.push_notification_style_1_title;
    public static final int push_notification_style_default = R.id.push_notification_style_default;
    public static final int push_notification_sub_title = R.id.push_notification_sub_title;
    public static final int push_notification_title = R.id.push_notification_title;
    public static final int push_pure_bigview_banner = R.id.push_pure_bigview_banner;
    public static final int push_pure_bigview_expanded = R.id.push_pure_bigview_expanded;
    public static final int push_root_view = R.id.push_root_view;
    public static final int rlRichpushTitleBar = R.id.rlRichpushTitleBar;
    public static final int scroll_layout = R.id.scroll_layout;
    public static final int size_layout = R.id.size_layout;
    public static final int third_app_dl_progress_text = R.id.third_app_dl_progress_text;
    public static final int third_app_dl_progressbar = R.id.third_app_dl_progressbar;
    public static final int third_app_warn_text = R.id.third_app_warn_text;
    public static final int tvRichpushTitle = R.id.tvRichpushTitle;
    public static final int v = R.id.v;
    public static final int v21 = R.id.v21;
    public static final int version_layout = R.id.version_layout;
    public static final int version_textview = R.id.version_textview;
    public static final int wvPopwin = R.id.wvPopwin;

    /**
     * This sole constructor is private, so no instance can be created from outside and the class
     * serves only as a holder of the copied constants.
     */
    private R$id() {
    }
}
