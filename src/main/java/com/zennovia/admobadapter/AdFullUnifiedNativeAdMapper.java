package com.zennovia.admobadapter;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Copies a loaded NativeAd's assets into the mediation native-ad fields. Both override flags are
 * false, so impression recording and click handling stay with the SDK.
 */
public class AdFullUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

    private final NativeAd sampleAd;

    public AdFullUnifiedNativeAdMapper(NativeAd sampleAd) {
        this.sampleAd = sampleAd;

        this.setHeadline(sampleAd.getHeadline());
        this.setBody(sampleAd.getBody());
        this.setCallToAction(sampleAd.getCallToAction());
        this.setStarRating(sampleAd.getStarRating());
        this.setStore(sampleAd.getStore());
        if(sampleAd.getIcon() != null) {
            this.setIcon(new AdFullNativeMappedImage(
                    sampleAd.getIcon().getDrawable(),
                    sampleAd.getIcon().getUri(),
                    sampleAd.getIcon().getScale()));
        }
        this.setAdvertiser(sampleAd.getAdvertiser());
        // The images list reuses the icon, so an ad without an icon gets no images at all.
        if(sampleAd.getIcon() != null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = new ArrayList<>();
            images.add(new AdFullNativeMappedImage(
                    sampleAd.getIcon().getDrawable(),
                    sampleAd.getIcon().getUri(),
                    sampleAd.getIcon().getScale()));
            this.setImages(images);
        }
        this.setPrice(sampleAd.getPrice());

        // The Extras Bundle should be passed through to the adapter if your SDK needs custom parameters
        this.setExtras(sampleAd.getExtras());

        // With both flags false the SDK tracks impressions and clicks itself, which is why
        // handleClick is empty.
        this.setOverrideImpressionRecording(false);
        this.setOverrideClickHandling(false);
    }
    @Override
    public void recordImpression() {
        // An empty Bundle is passed because no extra impression data is supplied.
        Bundle bundle = new Bundle();
        sampleAd.recordImpression(bundle);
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
