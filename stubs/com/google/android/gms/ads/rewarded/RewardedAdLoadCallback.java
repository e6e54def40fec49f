package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback (an ad service that cannot be reached
 * here): answered on the main thread with the loaded RewardedAd or a LoadAdError.
 */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
