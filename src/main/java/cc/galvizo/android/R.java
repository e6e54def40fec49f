package cc.galvizo.android;

public final class R {
    private R() {}

    public static final class drawable {
        public static int galvizo_ic_close_gray = 2131230849;
        public static int galvizo_ic_cross_gray_round = 2131230850;
        public static int bd_bg_round_corner_blue = 2131230918;
        public static int bd_bg_square_round_corner_blue = 2131230919;
        public static int bd_ic_black_cross = 2131230920;
        public static int bd_ic_fallback = 2131230921;
        public static int bd_ic_gold_star = 2131230922;
        public static int bd_ic_gray_star = 2131230923;
        public static int bd_ic_half_gold_star = 2131230924;
        public static int bd_ic_new_ad_logo = 2131230925;
        public static int bd_ic_stars = 2131230926;
        public static int bd_ic_video_play = 2131230927;
        public static int bd_ic_white_ad_gray_bg = 2131230928;
        public static int bd_ic_white_ad_logo = 2131230929;
        public static int bd_ic_white_cross_circle_shadow = 2131230930;
        public static int bd_ic_white_cross_dark_round = 2131230931;
        public static int bd_ic_white_fullscreen_shrink = 2131230932;
        public static int bd_ic_white_fullscreen_stretch = 2131230933;
        public static int bd_ic_white_logo_gray_bg = 2131230934;
        public static int bd_ic_white_pause = 2131230935;
        public static int bd_ic_white_play = 2131230936;
        public static int bd_ic_white_voice = 2131230937;
        public static int bd_ic_white_voice_mute = 2131230938;
        public static int bd_progress_bar_horizontal_blue = 2131230939;
        public static int bg_banner_install_btn_corner_6_normal = 2131230940;
        public static int bg_banner_install_btn_corner_6_pressed = 2131230941;
        public static int bg_banner_install_btn_normal = 2131230942;
        public static int bg_banner_install_btn_pressed = 2131230943;
        public static int bg_banner_normal = 2131230944;
        public static int bg_splash_region_click_btn = 2131230945;
        public static int ic_stat_bd_notif_download = 2131231170;
        public static int selector_bg_banner_corner_6_install_btn = 2131231435;
        public static int selector_bg_banner_install_btn = 2131231436;
        public static int splash_ad_logo = 2131231437;

        private drawable() {}
    }

    public static final class id {
        public static int ad_logo = 2131361875;
        public static int banner_close = 2131361931;
        public static int banner_desc = 2131361934;
        public static int banner_img = 2131361935;
        public static int banner_install_btn = 2131361936;
        public static int banner_title = 2131361938;
        public static int btn_action = 2131361966;
        public static int button1 = 2131361968;
        public static int button2 = 2131361969;
        public static int click_btn_tv = 2131361993;
        public static int content_layout = 2131362015;
        public static int content_status = 2131362016;
        public static int content_text = 2131362017;
        public static int desc = 2131362039;
        public static int icon = 2131362247;
        public static int left_icon = 2131362280;
        public static int left_info = 2131362281;
        public static int notification_container = 2131362590;
        public static int notification_title = 2131362593;
        public static int progress = 2131362646;
        public static int progress_bar = 2131362649;
        public static int splash_region_click_id = 2131362726;
        public static int title = 2131362789;

        private id() {}
    }

    public static final class layout {
        public static int galvizo_notification_layout = 2131558430;
        public static int layout_banner_pic = 2131558506;
        public static int layout_banner_pic_txt_320_100 = 2131558507;
        public static int layout_banner_pic_txt_320_50 = 2131558508;
        public static int mobads_cutom_notification_layout = 2131558595;
        public static int splash_region_click_btn = 2131558676;

        private layout() {}
    }

    public static final class string {
        public static int ad_icon = 2131951644;
        public static int galvizo_close_btn = 2131951645;
        public static int galvizo_install_btn = 2131951646;
        public static int banner_image = 2131951662;
        public static int close_button = 2131951689;
        public static int detail_with_right_arrow = 2131951725;
        public static int double_right_arrow = 2131951727;
        public static int install = 2131951945;
        public static int learn_more = 2131951947;

        private string() {}
    }

    public static final class style {
        public static int Theme_Transparent = 2132017867;
        public static int bd_activity_dialog_theme = 2132018358;
        public static int bd_custom_notification_text = 2132018359;
        public static int bd_custom_notification_title = 2132018360;
        public static int bd_custom_progress_bar = 2132018361;

        private style() {}
    }
}
