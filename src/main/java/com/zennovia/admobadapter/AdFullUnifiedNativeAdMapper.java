/*
 * Copies the assets of a loaded Google Mobile Ads native ad into a UnifiedNativeAdMapper when the
 * mapper is built. Tracking calls are passed on to the superclass, and impressions go to the
 * wrapped ad.
 */
package com.zennovia.admobadapter;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdFullUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

    private final NativeAd nativeAd;

    public AdFullUnifiedNativeAdMapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        this.setHeadline(nativeAd.getHeadline());
        this.setBody(nativeAd.getBody());
        this.setCallToAction(nativeAd.getCallToAction());
        this.setStarRating(nativeAd.getStarRating());
        this.setStore(nativeAd.getStore());
        // Icon and image list are built only when an icon exists; the same icon drawable, URI and
        // scale fill both, so the image list holds that one image.
        if(nativeAd.getIcon() != null) {
            this.setIcon(new AdFullNativeMappedImage(
                    nativeAd.getIcon().getDrawable(),
                    nativeAd.getIcon().getUri(),
                    nativeAd.getIcon().getScale()));
        }
        this.setAdvertiser(nativeAd.getAdvertiser());
        if(nativeAd.getIcon() != null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = new ArrayList<>();
            images.add(new AdFullNativeMappedImage(
                    nativeAd.getIcon().getDrawable(),
                    nativeAd.getIcon().getUri(),
                    nativeAd.getIcon().getScale()));
            this.setImages(images);
        }
        this.setPrice(nativeAd.getPrice());

        // The Extras Bundle should be passed through to the adapter if your SDK needs custom parameters
        this.setExtras(nativeAd.getExtras());

        // With both overrides false, the Google Mobile Ads SDK keeps impression and click
        // handling, and it calls recordImpression and handleClick on this mapper.
        this.setOverrideImpressionRecording(false);
        this.setOverrideClickHandling(false);
    }
    @Override
    public void recordImpression() {
        Bundle bundle = new Bundle();
        // An empty Bundle is passed, so no extra impression data reaches the native ad.
        nativeAd.recordImpression(bundle);
    }

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonclickableAssetViews) {
        super.trackViews(containerView, clickableAssetViews, nonclickableAssetViews);
    }

    @Override
    public void untrackView(View view) {
        super.untrackView(view);
    }
    @Override
    public void handleClick(View view) {

    }

}
