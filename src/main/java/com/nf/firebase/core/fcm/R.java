package com.nf.firebase.core.fcm;

public final class R {
    private R() {
    }
    public static final class color {
        private color() {
        }

        public static int colorAccent = 0x7f06004b;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_stat_ic_notification = 0x7f0801c3;
    }

    public static final class string {
        private string() {
        }

        public static int default_notification_channel_id = 0x7f130068;
        public static int default_notification_channel_name = 0x7f130069;
        public static int fcm_message = 0x7f1300c1;
        public static int log_token = 0x7f13016b;
        public static int msg_subscribe_failed = 0x7f1301c8;
        public static int msg_subscribed = 0x7f1301c9;
        public static int msg_token_fmt = 0x7f1301ca;
        public static int quickstart_message = 0x7f130232;
        public static int subscribe_to_news = 0x7f130247;
    }
}
