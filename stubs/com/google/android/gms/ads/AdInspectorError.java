package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdInspectorError (an ad service that cannot be reached here):
 * the error an ad inspector session closes with, set through
 * {@link StubAdServer#setAdInspectorError(int, String)}.
 */
public final class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
