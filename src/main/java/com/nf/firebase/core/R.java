package com.nf.firebase.core;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f130020;

    }

    public static final class bool {
        private bool() {
        }

        public static int lib_firebase_auto_config_list = 0x7f05000d;

        public static int lib_firebase_config_token = 0x7f05000e;

        public static int lib_firebase_enabled = 0x7f05000f;

    }
}
