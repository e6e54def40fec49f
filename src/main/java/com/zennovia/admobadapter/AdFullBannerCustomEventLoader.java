/*
 * Adapts a banner request from a mediation framework to an Ad Manager banner view, reporting
 * exactly one success or failure through the load callback. loadAd builds the view with the ad
 * unit id and size from the configuration, then starts the request. A 10-second timer on the main
 * thread races the view's load result, and a shared flag lets only the first of them report. After
 * a success, the returned banner callback receives the click, close and impression events relayed
 * from the view, and getView hands over the view itself.
 */
package com.zennovia.admobadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFullBannerCustomEventLoader implements MediationBannerAd {

  private static final String TAG = "ZennoVia";
  
  private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
  private final MediationBannerAdConfiguration mediationBannerAdConfiguration;

  private AdManagerAdView adManagerAdView;
  /**
   * Null until onSuccess returns it, so view events that come before a successful report, or
   * without one, are not relayed.
   */
  private MediationBannerAdCallback bannerAdCallback;

  public AdFullBannerCustomEventLoader(MediationBannerAdConfiguration mediationBannerAdConfiguration,
      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

    this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
    this.mediationAdLoadCallback = mediationAdLoadCallback;

  }

  public void loadAd() {

    // The ad unit id is taken from the server parameter stored under the key "parameter".
    String adUnitId = mediationBannerAdConfiguration.getServerParameters().getString("parameter");

    Context context = mediationBannerAdConfiguration.getContext();

    adManagerAdView = new AdManagerAdView(context);

    AdSize admobAdSize = mediationBannerAdConfiguration.getAdSize();

    adManagerAdView.setAdSize(admobAdSize);
    adManagerAdView.setAdUnitId(adUnitId);
    
    // Create a Handler on the main thread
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
            Log.e(TAG, "Banner ad request timed out after 10 seconds");
            // then consider ad request failed
            AdError error = new AdError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request timed out.", "com.zennovia.admobadapter");
            mediationAdLoadCallback.onFailure(error);
        }
    };
    // Schedule the timeout
    timeoutHandler.postDelayed(timeoutRunnable, 10000L);
    
    adManagerAdView.loadAd(new AdManagerAdRequest.Builder().build());

    AdListener listener = new AdListener() {

      @Override
      public void onAdLoaded() {

        Log.e(TAG, "Banner Loaded");
        // Cancel the timeout runnable if the ad is loaded before the delay
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // Removing the callback cannot undo a timeout that has already run; in that case the flag
        // is already set, and this success is dropped, so onSuccess never follows onFailure.
        if (!reported.compareAndSet(false, true)) {
          return;
        }
        bannerAdCallback = mediationAdLoadCallback.onSuccess(AdFullBannerCustomEventLoader.this);

      }

      @Override
      public void onAdFailedToLoad(LoadAdError error) {

        Log.e(TAG, "Banner Failed" + error.getMessage());
        // Cancel the timeout runnable if the ad fails to load before the delay
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (!reported.compareAndSet(false, true)) {
          return;
        }
        // Copies the code, message and domain, so the mediation caller sees the Ad Manager error
        // as it was.
        AdError adError = new AdError(error.getCode(), error.getMessage(), error.getDomain());

        mediationAdLoadCallback.onFailure(adError);

      }

      @Override
      public void onAdOpened() {

      }

      @Override
      public void onAdClicked() {
        if (bannerAdCallback != null) {

          bannerAdCallback.reportAdClicked();
        }

      }

      @Override
      public void onAdClosed() {
        if (bannerAdCallback != null) {

          bannerAdCallback.onAdClosed();

        }

      }

      @Override
      public void onAdImpression() {
        if (bannerAdCallback != null) {

          // A single impression is relayed as both an open and an impression.
          bannerAdCallback.onAdOpened();

          bannerAdCallback.reportAdImpression();
        }
      }
    };

    adManagerAdView.setAdListener(listener);

  }

  @Override
  public View getView() {

    // Null until loadAd has run.
    return adManagerAdView;
  }

}
