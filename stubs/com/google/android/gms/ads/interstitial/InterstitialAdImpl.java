/*
 * Forwards every call to one StubAdEngine.FullScreenAd built from the unit id and response info;
 * show passes false and no listener.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubAdEngine;

/** The concrete interstitial of the Google Mobile Ads stand-in (an ad service that cannot be reached here). */
final class InterstitialAdImpl extends InterstitialAd {
    private final StubAdEngine.FullScreenAd ad;

    InterstitialAdImpl(String adUnitId, ResponseInfo responseInfo) {
        this.ad = new StubAdEngine.FullScreenAd(adUnitId, responseInfo);
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return ad.getResponseInfo();
    }

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        ad.setFullScreenContentCallback(callback);
    }

    @Override
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        ad.setOnPaidEventListener(listener);
    }

    @Override
    public void show(Activity activity) {
        ad.show(activity, false, null);
    }
}
