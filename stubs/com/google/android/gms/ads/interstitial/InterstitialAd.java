package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubAdEngine;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service that cannot be reached here): a
 * loaded interstitial. load() answers on the main looper; show() runs the sequence described in
 * StubAdEngine.FullScreenAd (showed, impression, paid event, click if set, dismissed), and a
 * second show fails. Outcomes are steered through StubAdServer.
 */
public abstract class InterstitialAd {
    /**
     * Context, request and callback must not be null. An empty ad unit id fails the load with
     * code 1 (invalid request).
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        StubAdEngine.checkNotNull(context, "Context cannot be null.");
        StubAdEngine.checkNotNull(adRequest, "AdRequest cannot be null.");
        StubAdEngine.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        StubAdEngine.loadAd(adUnitId, adRequest, InterstitialAdImpl::new, loadCallback);
    }

    public abstract String getAdUnitId();

    public abstract ResponseInfo getResponseInfo();

    /**
     * The SDK's InterstitialAd also has getFullScreenContentCallback, getOnPaidEventListener and
     * setImmersiveMode, which this stub lacks.
     */
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity);
}
