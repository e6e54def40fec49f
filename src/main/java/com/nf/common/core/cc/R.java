package com.nf.common.core.cc;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int lib_cocos = 2131034123;
        private bool() {
        }
    }
}
