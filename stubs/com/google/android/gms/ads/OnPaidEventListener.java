package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' OnPaidEventListener (an ad service that cannot be reached
 * here): called on the main thread when an impression pays (see {@link StubAdServer#setRevenue}).
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
