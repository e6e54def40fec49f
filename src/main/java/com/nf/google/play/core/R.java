package com.nf.google.play.core;

public final class R {
    private R() {
    }
}
