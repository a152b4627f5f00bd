package com.baidu.shucheng.push;

/**
 * View IDs passed to findViewById. Every field is a compile-time constant, so javac copies the
 * value into each calling class. Changing a number here without recompiling those classes leaves
 * them holding the old ID.
 */
public final class R$id {
    /**
     * Values must stay identical to the IDs in the packaged resource table. A mismatch makes
     * findViewById return null or a view of the wrong type, which shows up as a
     * NullPointerException or ClassCastException at the call site.
     */
    public static final int action = 2131296270;
    public static final int actionbarLayoutId = 2131296290;
    public static final int allsize_textview = 2131296330;
    public static final int appsize_textview = 2131296334;
    public static final int banner_body = 2131296394;
    public static final int banner_content_root = 2131296395;
    public static final int banner_image = 2131296396;
    public static final int banner_image_only = 2131296397;
    public static final int banner_root = 2131296398;
    public static final int banner_text_container = 2131296399;
    public static final int banner_title = 2131296400;
    public static final int cancel_bg = 2131296668;
    public static final int cancel_imageview = 2131296670;
    public static final int content_layout = 2131296988;
    public static final int content_textview = 2131296994;
    public static final int divider = 2131297098;
    public static final int download_info_progress = 2131297132;
    public static final int enable_service_text = 2131297210;
    public static final int fullWebView = 2131297337;
    public static final int hms_message_text = 2131297394;
    public static final int hms_progress_bar = 2131297395;
    public static final int hms_progress_text = 2131297396;
    public static final int imgRichpushBtnBack = 2131297441;
    public static final int imgView = 2131297442;
    public static final int layout_version_2 = 2131298552;
    public static final int name_layout = 2131298835;
    public static final int name_textview = 2131298836;
    public static final int popLayoutId = 2131299040;
    public static final int pushPrograssBar = 2131299134;
    public static final int push_big_bigtext_defaultView = 2131299135;
    public static final int push_big_bigview_defaultView = 2131299136;
    public static final int push_big_defaultView = 2131299137;
    public static final int push_big_notification = 2131299138;
    public static final int push_big_notification_content = 2131299139;
    public static final int push_big_notification_date = 2131299140;
    public static final int push_big_notification_icon = 2131299141;
    public static final int push_big_notification_icon2 = 2131299142;
    public static final int push_big_notification_title = 2131299143;
    public static final int push_big_pic_default_Content = 2131299144;
    public static final int push_big_text_notification_area = 2131299145;
    public static final int push_notification_banner_icon = 2131299146;
    public static final int push_notification_banner_img = 2131299147;
    public static final int push_notification_banner_layout = 2131299148;
    public static final int push_notification_big_icon = 2131299149;
    public static final int push_notification_content = 2131299150;
    public static final int push_notification_content_one_line = 2131299151;
    public static final int push_notification_date = 2131299152;
    public static final int push_notification_dot = 2131299153;
    public static final int push_notification_fb_content = 2131299154;
    public static final int push_notification_fb_content_no_like1 = 2131299155;
    public static final int push_notification_fb_content_no_like2 = 2131299156;
    public static final int push_notification_fb_content_no_like3 = 2131299157;
    public static final int push_notification_fb_content_no_like4 = 2131299158;
    public static final int push_notification_for_bottom_margin = 2131299159;
    public static final int push_notification_header_expand = 2131299160;
    public static final int push_notification_header_neg_fb = 2131299161;
    public static final int push_notification_layout_lefttop = 2131299162;
    public static final int push_notification_layout_time = 2131299163;
    public static final int push_notification_main_layout = 2131299164;
    public static final int push_notification_null = 2131299165;
    public static final int push_notification_small_icon = 2131299166;
    public static final int push_notification_style_1 = 2131299167;
    public static final int push_notification_style_1_banner_icon = 2131299168;
    public static final int push_notification_style_1_big_icon = 2131299169;
    public static final int push_notification_style_1_content = 2131299170;
    public static final int push_notification_style_1_date = 2131299171;
    public static final int push_notification_style_1_main_layout = 2131299172;
    public static final int push_notification_style_1_title = 2131299173;
    public static final int push_notification_style_default = 2131299174;
    public static final int push_notification_sub_title = 2131299175;
    public static final int push_notification_title = 2131299176;
    public static final int push_pure_bigview_banner = 2131299177;
    public static final int push_pure_bigview_expanded = 2131299178;
    public static final int push_root_view = 2131299179;
    public static final int rlRichpushTitleBar = 2131299305;
    public static final int scroll_layout = 2131299358;
    public static final int size_layout = 2131299601;
    public static final int third_app_dl_progress_text = 2131299750;
    public static final int third_app_dl_progressbar = 2131299751;
    public static final int third_app_warn_text = 2131299752;
    public static final int tvRichpushTitle = 2131299874;
    /**
     * Field names correspond to the android:id names in the layout XML. Renaming a field without
     * renaming the resource breaks that link, so names stay exactly as declared.
     */
    public static final int v = 2131300131;
    public static final int v21 = 2131300132;
    public static final int version_layout = 2131300135;
    public static final int version_textview = 2131300136;
    public static final int wvPopwin = 2131300251;

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private R$id() {
    }
}
