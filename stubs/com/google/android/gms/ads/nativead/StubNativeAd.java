package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StubAdEngine;

/**
 * The concrete native ad of the Google Mobile Ads stand-in (an ad service that cannot be reached
 * here). Public only because AdLoader, in another package, creates it; it is not part of the
 * SDK's API. It records at most one impression, and reports impressions and clicks to the
 * AdListener of the AdLoader that loaded it.
 */
public final class StubNativeAd extends NativeAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private volatile OnPaidEventListener onPaidEventListener;
    private volatile boolean destroyed;
    private boolean impressionRecorded;

    public StubNativeAd(String adUnitId, ResponseInfo responseInfo, AdListener adListener,
                        String headline, String body, String callToAction, Drawable icon) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        // An Image is always made, even when icon is null, so getIcon never returns null in this
        // stub, unlike the SDK, which returns null for an ad without an icon. A missing icon shows
        // only as a null getDrawable().
        this.icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return icon;
            }
        };
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public Image getIcon() {
        return icon;
    }

    @Override
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    /** The ad became visible in a NativeAdView: onAdImpression and the paid event, once. */
    void recordImpression() {
        synchronized (this) {
            if (destroyed || impressionRecorded) {
                return;
            }
            impressionRecorded = true;
        }
        StubAdEngine.post(() -> {
            if (destroyed) {
                return;
            }
            if (adListener != null) {
                adListener.onAdImpression();
            }
            StubAdEngine.recordImpression(adUnitId, onPaidEventListener);
        });
    }

    /** The user clicked an asset view. */
    void click() {
        if (destroyed) {
            return;
        }
        StubAdEngine.clickSequence(() -> destroyed ? null : adListener);
    }
}
