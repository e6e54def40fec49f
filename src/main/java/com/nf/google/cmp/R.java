package com.nf.google.cmp;

public final class R {

    private R() {
    }

    public static final class bool {
        public static int lib_google_analytics_default = 2131034128;

        private bool() {
        }
    }

    public static final class string {
        public static int lib_admob_app_id = 2131951953;

        private string() {
        }
    }
}
