/*
 * Adapts an interstitial request from a mediation framework to an Ad Manager interstitial,
 * reporting exactly one success or failure through the load callback. loadAd requests the ad using
 * the id from the server parameters. As in the banner loader, a 10-second main-thread timeout
 * races the load result, and a shared flag lets only the first report. On success the loaded ad is
 * kept and given a full-screen callback that relays show, click, dismiss and show-failure events
 * to the returned interstitial callback. showAd displays the kept ad; dismissal clears it, so
 * showAd then does nothing until a later load succeeds.
 */
package com.zennovia.admobadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFullInterstitialCustomEventLoader implements MediationInterstitialAd {

  private static final String TAG = "ZennoVia";
  private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
  private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

  /**
   * Set only when a load wins the race against the timeout, and cleared on dismissal.
   */
  private AdManagerInterstitialAd adManagerInterstitialAd;
  /**
   * Null until onSuccess returns it, so full-screen events before that point are dropped.
   */
  private MediationInterstitialAdCallback interstitialAdCallback;

  public AdFullInterstitialCustomEventLoader(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
      MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

    this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
    this.mediationAdLoadCallback = mediationAdLoadCallback;

  }

  public void loadAd() {

    // Built before the request but attached only to an ad that won the race, so it fires only for
    // ads this loader has reported.
    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {

        // Clearing the reference turns a later showAd call into a no-op.
        adManagerInterstitialAd = null;

        if (interstitialAdCallback != null) {
          interstitialAdCallback.onAdClosed();

        }

      }

      @Override
      public void onAdShowedFullScreenContent() {

        if (interstitialAdCallback != null) {

          // Showing is relayed as both an open and an impression.
          interstitialAdCallback.onAdOpened();
          interstitialAdCallback.reportAdImpression();

        }

      }

      @Override
      public void onAdClicked() {

        if (interstitialAdCallback != null) {

          interstitialAdCallback.reportAdClicked();
        }

      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {

        if (interstitialAdCallback != null) {
          // Show failures go to the interstitial callback, not to the load callback, which has
          // already reported success.
          interstitialAdCallback.onAdFailedToShow(adError);

        }
      }

    };

    // The ad unit id is taken from the server parameter stored under the key "parameter".
    String id = mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
    
    final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    // Set by whichever of timeout or load result comes first; the later one is dropped.
    final AtomicBoolean reported = new AtomicBoolean(false);
    final Runnable timeoutRunnable = new Runnable() {
		@Override
        public void run() {
            // The timeout loses if a load result has already claimed the flag.
            if (!reported.compareAndSet(false, true)) {
                return;
            }
            // If ad isn't loaded after timeout duration
            Log.e(TAG, "Interstitial ad request timed out after 10 seconds");
            // then consider ad request failed
            AdError error = new AdError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request timed out.", "com.zennovia.admobadapter");
            mediationAdLoadCallback.onFailure(error);
        }
    };
    // Schedule the timeout
    timeoutHandler.postDelayed(timeoutRunnable, 10000L);

    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

    AdManagerInterstitialAd.load(mediationInterstitialAdConfiguration.getContext(), id, adRequest,
        new AdManagerInterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {

            Log.e(TAG, "Inter Loaded");
            // Cancel the timeout runnable if the ad is loaded before the delay
            timeoutHandler.removeCallbacks(timeoutRunnable);
            // A success that arrives after the timeout reported failure is dropped without keeping
            // the ad, so showAd stays a no-op.
            if (!reported.compareAndSet(false, true)) {
              return;
            }
            AdFullInterstitialCustomEventLoader.this.adManagerInterstitialAd = interstitialAd;

            AdFullInterstitialCustomEventLoader.this.adManagerInterstitialAd
                .setFullScreenContentCallback(fullScreenContentCallback);

            interstitialAdCallback = mediationAdLoadCallback.onSuccess(AdFullInterstitialCustomEventLoader.this);

          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {

            Log.e(TAG, "Inter Failed" + loadAdError.getMessage());
            // Cancel the timeout runnable if the ad fails to load before the delay
            timeoutHandler.removeCallbacks(timeoutRunnable);
            if (!reported.compareAndSet(false, true)) {
              return;
            }
            // Copies the code, message and domain into the error given to the mediation caller.
            AdError error = new AdError(loadAdError.getCode(),  loadAdError.getMessage(),  loadAdError.getDomain());

            mediationAdLoadCallback.onFailure(error);
          }
        });

  }

  @Override
  public void showAd(Context context) {

    // Nothing is shown if no ad was loaded, the load lost to the timeout, or the ad was dismissed.
    // The context must be an Activity, since it is cast before show.
    if (adManagerInterstitialAd != null) {
      adManagerInterstitialAd.show((Activity)context);

    }
  }

}
