package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.StubAdEngine;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

/**
 * Stand-in for Google Mobile Ads' InterstitialAdPreloader (an ad service that cannot be reached
 * here): keeps a buffer of loaded interstitials per preload id, refilled after each pollAd.
 * See StubAdEngine.PreloadPool for the callbacks.
 */
public final class InterstitialAdPreloader {
    private static final StubAdEngine.PreloadPool<InterstitialAd> POOL =
            new StubAdEngine.PreloadPool<>(InterstitialAdImpl::new);

    private InterstitialAdPreloader() {
    }

    /** False when a preloader with this id is already running. */
    public static boolean start(String preloadId, PreloadConfiguration preloadConfiguration,
                                PreloadCallbackV2 preloadCallback) {
        return POOL.start(preloadId, preloadConfiguration, preloadCallback);
    }

    /** The next preloaded ad, or null when none is ready. */
    public static InterstitialAd pollAd(String preloadId) {
        return POOL.poll(preloadId);
    }

    public static boolean isAdAvailable(String preloadId) {
        return POOL.isAdAvailable(preloadId);
    }
}
