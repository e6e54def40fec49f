/*
 * Adapts a rewarded ad for mediation. load starts a coroutine on the main thread that runs
 * LoadAdCoroutine with the SoltaLin ad unit ID and this object's configuration and load callback.
 * On success it stores the loaded RewardedAd, passes this object to the mediation load callback
 * and keeps the callback that call returns for later events. showAd needs an Activity; it shows
 * the stored ad and forwards each earned reward to that kept callback, while full-screen events go
 * to a FullScreenCallback built around this object.
 */
package net.soltalin.sdk.adapter

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.soltalin.sdk.adapter.internal.CoroutineErrorHandler

/**
 * Adaptador para anúncios rewarded do SoltaLin.
 */
class SoltaLinRewardedAd(
    private val adConfiguration: MediationRewardedAdConfiguration,
    val mediationCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    /**
     * Stays null until the load coroutine delivers an ad; while it is null, showAd does nothing
     * after its Activity check.
     */
    internal var rewardedAd: RewardedAd? = null
    /**
     * Comes from the return value of onSuccess; events raised before it is set are dropped by the
     * safe calls.
     */
    internal var adCallback: MediationRewardedAdCallback? = null

    /**
     * Carrega anúncio rewarded.
     */
    fun load(soltaLinAdUnitId: String) {
        // Exceptions thrown in this coroutine go to a CoroutineErrorHandler that is given this
        // adapter.
        CoroutineScope(Dispatchers.Main + CoroutineErrorHandler(CoroutineExceptionHandler.Key, this)).launch {
            LoadAdCoroutine(soltaLinAdUnitId, adConfiguration, mediationCallback) { ad ->
                rewardedAd = ad
                // The ad is stored before onSuccess runs, so a show requested from inside that
                // call already finds it.
                adCallback = mediationCallback.onSuccess(this@SoltaLinRewardedAd)
                ad.setupFullScreenCallbacks()
            }
        }
    }

    override fun showAd(context: Context) {
        SoltaLinAdapter.logDebug("[Rewarded] Showing ad")
        val activity = context as? Activity
        if (activity == null) {
            SoltaLinAdapter.logDebug("[Rewarded] showAd failed: context is not an Activity")
            adCallback?.onAdFailedToShow(AdError(102, "Context is not an Activity", "net.soltalin.sdk.adapter"))
            return
        }
        rewardedAd?.show(activity) { rewardItem ->
            SoltaLinAdapter.logDebug("[Rewarded] User earned reward: ${rewardItem.amount} ${rewardItem.type}")
            // Each reward is reported as video completion first, then the reward item itself.
            adCallback?.onVideoComplete()
            adCallback?.onUserEarnedReward(rewardItem)
        }
    }

    /**
     * Configura callbacks de tela cheia.
     */
    private fun RewardedAd.setupFullScreenCallbacks() {
        setFullScreenContentCallback(FullScreenCallback(this@SoltaLinRewardedAd))
    }
}
