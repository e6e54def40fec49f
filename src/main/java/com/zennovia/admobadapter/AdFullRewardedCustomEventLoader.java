/*
 * Adapts a Google Mobile Ads rewarded ad into a custom mediation rewarded ad. loadAd starts a
 * RewardedAd load with the ad unit id taken from the server parameters and races it against a
 * 10-second main-thread timeout; whichever finishes first reports exactly once to the mediation
 * load callback. On success the loaded ad and the callback returned by onSuccess are stored. The
 * full-screen and reward events of that ad are then forwarded to this callback, and showAd uses
 * the stored ad.
 */
package com.zennovia.admobadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFullRewardedCustomEventLoader implements MediationRewardedAd {
    private static final String TAG = "MediationAdapter";
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;

    /**
     * Non-null only between a successful load and dismissal of the ad.
     */
    private RewardedAd rewardedAd;
    /**
     * Stays null until onSuccess returns it, so every forwarded event checks it before use.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    public AdFullRewardedCustomEventLoader(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback){
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;

    }

    /**
     * Call once per instance; each call posts its own timeout and its own reported flag.
     */
    public void loadAd(){
        final MediationRewardedAd self = this;

        final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                if(rewardedAdCallback != null) {
                    // Opening, impression and video start are reported together, in this order, as
                    // soon as the ad is shown.
                    rewardedAdCallback.onAdOpened();
                    rewardedAdCallback.reportAdImpression();
                    rewardedAdCallback.onVideoStart();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                AdFullRewardedCustomEventLoader.this.rewardedAd = null;
                if(AdFullRewardedCustomEventLoader.this.rewardedAdCallback != null) {
                    AdFullRewardedCustomEventLoader.this.rewardedAdCallback.onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                if(rewardedAdCallback != null) {
                    rewardedAdCallback.reportAdClicked();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when the ad fails to show, e.g. expired or already used.
                if(rewardedAdCallback != null) {
                    rewardedAdCallback.onAdFailedToShow(adError);
                }
            }

        };

        // The key "parameter" must exist in the server parameters, otherwise a null ad unit id is
        // passed to RewardedAd.load.
        String adId = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");

        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        // Set by whichever of timeout or load result comes first; the later one is dropped.
        final AtomicBoolean reported = new AtomicBoolean(false);
        // Fires 10000 ms after posting, or 10 seconds, unless a load result removes it first; the
        // failure it reports uses code 408, which is HTTP_CLIENT_TIMEOUT.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!reported.compareAndSet(false, true)) {
                    return;
                }
                // If we reach this point, it means the ad request timed out
                Log.e(TAG, "Rewarded ad request timed out after 10 seconds");
                AdError adNetworkError = new AdError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request timed out.", "com.zennovia.admobadapter");
                mediationAdLoadCallback.onFailure(adNetworkError);
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, 10000);

        RewardedAd.load(mediationRewardedAdConfiguration.getContext(),
                adId,
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Log.e(TAG,"RewardedAd Loaded");

                        // Handle ad loaded logic
                        // Remove the timeout callback as we got the ad loaded successfully
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        // If the timeout has already reported a failure, the ad that arrived late
                        // is dropped and never stored.
                        if (!reported.compareAndSet(false, true)) {
                            return;
                        }

                        AdFullRewardedCustomEventLoader.this.rewardedAd = rewardedAd;
                        // The content callback must be set before onSuccess so that no show event
                        // happens without it.
                        AdFullRewardedCustomEventLoader.this.rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);

                        //success
                        AdFullRewardedCustomEventLoader.this.rewardedAdCallback = AdFullRewardedCustomEventLoader.this.mediationAdLoadCallback.onSuccess(self);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG,"RewardedAd Failed" + loadAdError.getMessage());
                        // Handle ad failed logic
                        // Remove the timeout callback as we encountered a failure
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        // A failure that arrives after the timeout is dropped, so the mediation
                        // callback never receives two results.
                        if (!reported.compareAndSet(false, true)) {
                            return;
                        }

                        // The network's code, message and domain are copied unchanged into the
                        // failure reported to mediation.
                        AdError adNetworkError = new AdError(loadAdError.getCode(), loadAdError.getMessage(), loadAdError.getDomain());
                        AdFullRewardedCustomEventLoader.this.mediationAdLoadCallback.onFailure(adNetworkError);
                    }
                });

    }

    @Override
    public void showAd(Context context) {
        if(this.rewardedAd != null){
            this.rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward item from the network is forwarded unchanged.
                    if(AdFullRewardedCustomEventLoader.this.rewardedAdCallback != null) {
                        AdFullRewardedCustomEventLoader.this.rewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
                }
            });
        }
    }

}
