package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (an ad service that cannot be
 * reached here): called on the main thread when the ad inspector closes; the error is null when
 * it closed normally.
 */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
