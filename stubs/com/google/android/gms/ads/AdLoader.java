package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.StubNativeAd;

/**
 * Stand-in for Google Mobile Ads' AdLoader (an ad service that cannot be reached here): loads
 * native ads. loadAd() answers on the main looper: onNativeAdLoaded with a NativeAd (headline
 * "Stand-in native ad", body, call to action "Install" and a grey icon), or
 * AdListener.onAdFailedToLoad. The
 * AdListener's onAdLoaded is not called for native ads. The AdListener also receives the
 * native ad's impression and click events.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StubAdEngine.load(adUnitId, adRequest, new StubAdEngine.LoadListener() {
            @Override
            public void onLoaded(ResponseInfo responseInfo) {
                StubNativeAd ad = new StubNativeAd(adUnitId, responseInfo, adListener, "Stand-in native ad",
                        "Native ad served by the Mobile Ads stand-in", "Install", new ColorDrawable(Color.GRAY));
                if (nativeAdLoadedListener != null) {
                    nativeAdLoadedListener.onNativeAdLoaded(ad);
                }
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            if (context == null) {
                throw new NullPointerException("context cannot be null");
            }
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
