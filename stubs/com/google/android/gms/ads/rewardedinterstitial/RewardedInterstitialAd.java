package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubAdEngine;

/**
 * Stand-in for Google Mobile Ads' RewardedInterstitialAd (an ad service that cannot be reached
 * here): a loaded rewarded interstitial. load() answers on the main looper; show() runs the
 * sequence described in StubAdEngine.FullScreenAd (showed, impression, paid event, click if set,
 * the reward when the user watches to the end, dismissed), and a second show fails. Outcomes and
 * the RewardItem are steered through StubAdServer.
 */
public abstract class RewardedInterstitialAd {
    /**
     * Context, request and callback must not be null. An empty ad unit id fails the load with
     * code 1 (invalid request).
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedInterstitialAdLoadCallback loadCallback) {
        StubAdEngine.checkNotNull(context, "Context cannot be null.");
        StubAdEngine.checkNotNull(adRequest, "AdRequest cannot be null.");
        StubAdEngine.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        StubAdEngine.loadAd(adUnitId, adRequest, RewardedInterstitialAdImpl::new, loadCallback);
    }

    public abstract String getAdUnitId();

    public abstract ResponseInfo getResponseInfo();

    /**
     * The SDK's RewardedInterstitialAd also has getRewardItem, setServerSideVerificationOptions,
     * getFullScreenContentCallback and setImmersiveMode, which this stub lacks.
     */
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener);
}
