/*
 * Rewarded interstitial counterpart of the rewarded adapter, with the same show path: showAd
 * requires an Activity, reports error code 102 when it gets none, and forwards each earned reward
 * as video completion followed by the reward. Nothing here loads the ad or sets its callbacks, so
 * both public fields must be assigned from outside before showAd can do anything.
 */
package net.soltalin.sdk.adapter

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/**
 * Adaptador para anúncios rewarded interstitial do SoltaLin.
 */
class SoltaLinRewardedInterstitialAd(
    val adConfiguration: MediationRewardedAdConfiguration,
    val mediationCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    /**
     * Public and mutable; while it is null, showAd returns silently once the Activity check
     * passes.
     */
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
    var adCallback: MediationRewardedAdCallback? = null

    override fun showAd(context: Context) {
        SoltaLinAdapter.logDebug("[RewardedInterstitial] Showing ad")
        val activity = context as? Activity
        if (activity == null) {
            SoltaLinAdapter.logDebug("[RewardedInterstitial] showAd failed: context is not an Activity")
            adCallback?.onAdFailedToShow(AdError(102, "Context is not an Activity", "net.soltalin.sdk.adapter"))
            return
        }
        rewardedInterstitialAd?.show(activity) { rewardItem ->
            SoltaLinAdapter.logDebug("[RewardedInterstitial] User earned reward: ${rewardItem.amount} ${rewardItem.type}")
            adCallback?.onVideoComplete()
            adCallback?.onUserEarnedReward(rewardItem)
        }
    }
}
