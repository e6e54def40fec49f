package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdLoadCallback (an ad service that cannot be reached here):
 * the base of the full-screen load callbacks. The stand-in calls it on the main thread.
 */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
