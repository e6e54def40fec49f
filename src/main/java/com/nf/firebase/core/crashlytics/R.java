package com.nf.firebase.core.crashlytics;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static int lib_firebase_enabled = 0x7f05000f;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f130020;
    }

    public static final class xml {
        private xml() {
        }

        public static int config = 0x7f160001;
        public static int remote_config_defaults = 0x7f160006;
    }
}
