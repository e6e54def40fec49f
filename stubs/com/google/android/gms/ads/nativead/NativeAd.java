package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads' NativeAd (an ad service that cannot be reached here): a loaded
 * native ad's assets. The concrete ad is {@link StubNativeAd}, made by AdLoader. Its impression
 * is recorded when it is set on a NativeAdView attached to a window.
 */
public abstract class NativeAd {
    /**
     * Only headline, body, call to action and icon are offered here, while the SDK's NativeAd also
     * has getters such as getAdvertiser, getImages and getStarRating.
     */
    public abstract ResponseInfo getResponseInfo();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** Null when the ad has no icon. */
    public abstract Image getIcon();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    /** Releases the ad; it reports nothing afterwards. */
    public abstract void destroy();

    /** Called on the main thread for each native ad a request returns. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
