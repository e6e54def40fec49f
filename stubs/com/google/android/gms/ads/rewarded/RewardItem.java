package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (an ad service that cannot be reached here): the
 * reward a rewarded ad grants, as set for the ad unit through StubAdServer.setReward
 * (amount 1, type "reward" when nothing was set).
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
