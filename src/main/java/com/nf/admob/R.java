package com.nf.admob;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int admob_banner = 2131558431;
        public static int admob_native_ad_unified = 2131558433;
        public static int admob_native_advanced = 2131558434;
        public static int admob_native_banner = 2131558435;
        public static int admob_native_banner_unified = 2131558436;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131951648;
        public static int lib_admob_app_id = 2131951953;
        public static int lib_applovin_sdk_key_here = 2131951954;
        public static int lib_maticoo_sdk_app_key = 2131951977;

        private string() {
        }
    }

    public static final class id {
        public static int ad_advertiser = 2131361865;
        public static int ad_app_icon = 2131361866;
        public static int ad_body = 2131361870;
        public static int ad_call_to_action = 2131361871;
        public static int ad_headline = 2131361874;
        public static int ad_media = 2131361876;
        public static int ad_price = 2131361880;
        public static int ad_stars = 2131361881;
        public static int ad_store = 2131361882;
        public static int admoab_native_advanced_view = 2131361887;
        public static int admob_banner_view = 2131361888;
        public static int admob_native_banner_view = 2131361889;
        public static int native_banner_app_icon = 2131362554;
        public static int native_banner_body = 2131362555;
        public static int native_banner_call_to_action = 2131362556;
        public static int native_banner_headline = 2131362557;

        private id() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148228;

        private xml() {
        }
    }

    public static final class integer {
        public static int lib_native_banner_height = 2131427343;

        private integer() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }
}
