package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' NativeAdView (an ad service that cannot be reached here): a
 * real FrameLayout (it can be inflated from XML) that holds the views of a native ad's assets.
 * setNativeAd() binds the ad: a click on a registered asset view reports a click of the ad, and
 * the ad's impression is recorded once the view is attached to a window.
 */
public final class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private NativeAd nativeAd;

    /** The constructor the layout inflater calls. */
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = register(headlineView, view);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = register(bodyView, view);
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = register(callToActionView, view);
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = register(iconView, view);
    }

    public View getIconView() {
        return iconView;
    }

    /** Binds the ad to this view; its impression is recorded when the view is on a window. */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (nativeAd != null && isAttachedToWindow()) {
            impression(nativeAd);
        }
    }

    private View register(View previous, View view) {
        if (previous != null && previous != view) {
            previous.setOnClickListener(null);
        }
        if (view != null) {
            view.setOnClickListener(v -> {
                NativeAd ad = nativeAd;
                if (ad instanceof StubNativeAd) {
                    ((StubNativeAd) ad).click();
                }
            });
        }
        return view;
    }

    private static void impression(NativeAd ad) {
        if (ad instanceof StubNativeAd) {
            ((StubNativeAd) ad).recordImpression();
        }
    }

    /**
     * An impression is recorded here as soon as the view is attached to a window, visible or not,
     * while the SDK counts it only when the ad is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            impression(nativeAd);
        }
    }
}
