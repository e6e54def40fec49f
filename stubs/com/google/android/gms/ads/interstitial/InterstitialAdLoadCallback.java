package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (an ad service that cannot be
 * reached here): answered on the main thread with the loaded InterstitialAd or a LoadAdError.
 */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
