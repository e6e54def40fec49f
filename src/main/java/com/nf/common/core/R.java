package com.nf.common.core;

public final class R {
    private R() {
    }

    public static final class color {
        public static int alert_dialog_bg = 2131099675;
        public static int alert_dialog_text = 2131099676;
        public static int colorAutoDismissToast = 2131099724;
        public static int colorBasicWhite = 2131099725;
        public static int custom_privacy_bg = 2131099738;
        public static int custom_privacy_text = 2131099739;
        public static int lib_banner_bg = 2131099847;
        private color() {
        }
    }

    public static final class dimen {
        public static int close_view_corner_radius = 2131165283;
        private dimen() {
        }
    }

    public static final class drawable {
        public static int alert_bg_shape = 2131230854;
        public static int alert_btn_bg = 2131230855;
        public static int alert_btn_bg_pressed_shape = 2131230856;
        public static int alert_btn_bg_shape = 2131230857;
        public static int alert_left_btn_bg = 2131230858;
        public static int alert_left_btn_bg_pressed_shape = 2131230859;
        public static int alert_left_btn_bg_shape = 2131230860;
        public static int alert_right_btn_bg = 2131230861;
        public static int alert_right_btn_bg_pressed_shape = 2131230862;
        public static int alert_right_btn_bg_shape = 2131230863;
        public static int alert_title_bg_shape = 2131230864;
        public static int alert_title_bg_shape2 = 2131230865;
        public static int back = 2131230917;
        public static int chevron_up_circle = 2131230972;
        public static int close = 2131230974;
        public static int close_circle = 2131230976;
        public static int line1 = 2131231186;
        public static int nf_back_white = 2131231413;
        public static int nf_button_bule_shape = 2131231414;
        public static int nf_close_white = 2131231415;
        public static int nf_privacy_shape = 2131231416;
        public static int toast_custom_common_bg = 2131231440;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_banner_landscape = 2131361867;
        public static int ad_banner_landscape1 = 2131361868;
        public static int ad_banner_landscape_top = 2131361869;
        public static int ad_native_banner = 2131361877;
        public static int ad_native_banner1 = 2131361878;
        public static int back_btn = 2131361926;
        public static int banner_ad_container = 2131361927;
        public static int banner_ad_container1 = 2131361928;
        public static int banner_ad_container_top = 2131361929;
        public static int btnAccept = 2131361956;
        public static int btnAccept1 = 2131361957;
        public static int btnAccept2 = 2131361958;
        public static int btnCancel = 2131361960;
        public static int closeButton = 2131361997;
        public static int close_view = 2131361999;
        public static int close_view_btn = 2131362000;
        public static int custom_ad_container = 2131362027;
        public static int debugListView = 2131362031;
        public static int debug_view = 2131362032;
        public static int editTextValue = 2131362068;
        public static int h5_game_icon_ad_container = 2131362195;
        public static int icon_ad_container = 2131362248;
        public static int icons_ad_container = 2131362252;
        public static int imageView = 2131362257;
        public static int keyTextView = 2131362275;
        public static int line1 = 2131362284;
        public static int main_webView = 2131362293;
        public static int main_webView_layout = 2131362294;
        public static int mini_h5_container = 2131362512;
        public static int native_container = 2131362559;
        public static int native_container_bg = 2131362560;
        public static int native_container_close_text = 2131362561;
        public static int native_container_inner = 2131362562;
        public static int native_container_top = 2131362563;
        public static int native_int_container = 2131362566;
        public static int nf_draggable_log_view = 2131362578;
        public static int nf_main_activity = 2131362579;
        public static int nf_notice = 2131362580;
        public static int nf_privacy_policy = 2131362581;
        public static int nf_privacy_tip = 2131362582;
        public static int nf_terms_of_service = 2131362583;
        public static int privacyText = 2131362642;
        public static int privacyTitle = 2131362643;
        public static int privacyTitle2 = 2131362644;
        public static int queryButton = 2131362653;
        public static int recevie_data = 2131362656;
        public static int showDebugView = 2131362703;
        public static int textView = 2131362775;
        public static int titleBg = 2131362790;
        public static int titleBg2 = 2131362791;
        public static int tvCustomToast = 2131362806;
        public static int txtBg = 2131362809;
        public static int txtContent = 2131362810;
        public static int txtContentScrollView = 2131362811;
        public static int txtScrollView = 2131362812;
        public static int txtTitle = 2131362813;
        public static int valueTextView = 2131362820;
        public static int webViewCloseBtn = 2131362836;
        public static int webViewLayout = 2131362837;
        public static int webViewTop = 2131362838;
        public static int webview = 2131362839;
        public static int xuanhu_ad_view = 2131362853;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_webview = 2131558429;
        public static int nf_ad_loading_activity = 2131558628;
        public static int nf_alert_dialog = 2131558629;
        public static int nf_custom_privacy = 2131558630;
        public static int nf_custom_privacy2 = 2131558631;
        public static int nf_debug_list_item = 2131558632;
        public static int nf_debug_list_view = 2131558633;
        public static int nf_debug_view = 2131558634;
        public static int nf_main_activity = 2131558635;
        public static int nf_mywebview_activity = 2131558636;
        public static int nf_terms_privacy = 2131558637;
        public static int toast_custom_common = 2131558680;
        private layout() {
        }
    }

    public static final class raw {
        public static int keep = 2131886088;
        private raw() {
        }
    }

    public static final class string {
        public static int nf_ad_Load = 2131952143;
        public static int nf_agree = 2131952144;
        public static int nf_cancel_title = 2131952145;
        public static int nf_debuger_view = 2131952146;
        public static int nf_location_accept = 2131952147;
        public static int nf_location_notification = 2131952148;
        public static int nf_location_upgrade = 2131952149;
        public static int nf_notice = 2131952150;
        public static int nf_privacy_policy = 2131952151;
        public static int nf_privacy_tip = 2131952152;
        public static int nf_sure_title = 2131952153;
        public static int nf_terms_of_service = 2131952154;

        private string() {
        }
    }

    public static final class xml {
        public static int provider_paths = 2132148229;
        private xml() {
        }
    }
}
