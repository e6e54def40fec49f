package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubAdEngine;

/**
 * Stand-in for Google Mobile Ads' AppOpenAd (an ad service that cannot be reached here): a
 * loaded app open ad. load() answers on the main looper; show() runs the sequence described in
 * StubAdEngine.FullScreenAd (showed, impression, paid event, click if set, dismissed), and a
 * second show fails. Outcomes are steered through StubAdServer.
 */
public abstract class AppOpenAd {
    /**
     * Context, request and callback must not be null. An empty ad unit id fails the load with
     * code 1 (invalid request).
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            AppOpenAdLoadCallback loadCallback) {
        StubAdEngine.checkNotNull(context, "Context cannot be null.");
        StubAdEngine.checkNotNull(adRequest, "AdRequest cannot be null.");
        StubAdEngine.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        StubAdEngine.loadAd(adUnitId, adRequest, AppOpenAdImpl::new, loadCallback);
    }

    public abstract String getAdUnitId();

    public abstract ResponseInfo getResponseInfo();

    /**
     * The SDK's AppOpenAd also has getFullScreenContentCallback and getOnPaidEventListener, which
     * this stub lacks.
     */
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity);

    /** Answered on the main thread with the loaded AppOpenAd or a LoadAdError. */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
