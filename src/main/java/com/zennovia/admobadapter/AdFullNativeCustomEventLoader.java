/*
 * Adapts a native ad request from a mediation framework to an AdLoader. loadAd reads the ad unit
 * id from the "parameter" server value and requests a native ad with default options. On success
 * it wraps the NativeAd in AdFullUnifiedNativeAdMapper and passes the wrapper to the load
 * callback; on failure it passes a copied error. Unlike the banner and interstitial loaders this
 * one sets no timeout, so an outcome is reported only when the SDK calls back.
 */
package com.zennovia.admobadapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdFullNativeCustomEventLoader {

  private static final String TAG = "ZennoVia";
  private final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
  private final MediationNativeAdConfiguration mediationNativeAdConfiguration;

  /**
   * Holds the callback returned by onSuccess for the loaded native ad.
   */
  private MediationNativeAdCallback mediationNativeAdCallback;

  public AdFullNativeCustomEventLoader(MediationNativeAdConfiguration mediationNativeAdConfiguration,
      MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {

    this.mediationNativeAdConfiguration = mediationNativeAdConfiguration;
    this.mediationAdLoadCallback = mediationAdLoadCallback;

  }

  public void loadAd() {

    String id = mediationNativeAdConfiguration.getServerParameters().getString("parameter");

    AdLoader adLoader = new AdLoader.Builder(mediationNativeAdConfiguration.getContext(), id)

        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
          @Override
          public void onNativeAdLoaded(NativeAd nativeAd) {

            // The wrapper, not the raw NativeAd, is what the mediation caller receives.
            AdFullUnifiedNativeAdMapper zennoviaNativeAdMapper = new AdFullUnifiedNativeAdMapper(nativeAd);
            mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(zennoviaNativeAdMapper);

          }
        })

        .withAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {

            // Copies the code, message and domain into an AdError for onFailure.
            AdError error = new AdError(loadAdError.getCode(), loadAdError.getMessage(), loadAdError.getDomain());


            mediationAdLoadCallback.onFailure(error);
          }
        })

        .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

    // Starts the request; the outcome arrives later through the listeners set on the builder
    // above.
    adLoader.loadAd(new AdRequest.Builder().build());
  }

}
