package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads' PreloadCallbackV2 (an ad service that cannot be reached here):
 * the events of a preloader, called on the main thread. Every method does nothing unless
 * overridden.
 */
public abstract class PreloadCallbackV2 {
    /** A new ad is ready in the buffer of the preload id. */
    public void onAdPreloaded(String preloadId, ResponseInfo responseInfo) {
    }

    /** pollAd took the last ready ad; pollAd returns null until a new one is preloaded. */
    public void onAdsExhausted(String preloadId) {
    }

    /** A preload request failed; it is retried later. */
    public void onAdFailedToPreload(String preloadId, AdError adError) {
    }
}
