package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (an ad service that cannot be reached here): the
 * reward a rewarded ad grants, handed to OnUserEarnedRewardListener. The SDK reads none of its
 * values, so the stand-in's reward carries none.
 */
public interface RewardItem {
}
