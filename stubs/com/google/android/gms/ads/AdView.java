package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Stand-in for Google Mobile Ads' AdView (an ad service that cannot be reached here): a banner,
 * a real ViewGroup sized to its AdSize (dp converted with the display density).
 *
 * <p>loadAd() answers the AdListener on the main looper (onAdLoaded or onAdFailedToLoad, see
 * {@link StubAdServer}). A loaded banner records one impression when it is attached to a window
 * (onAdImpression, then onPaidEvent when the unit has a revenue); each new load may record one
 * more. performClick() on a loaded banner reports onAdClicked, onAdOpened and onAdClosed. The
 * banner does not refresh by itself. After destroy() nothing more is reported.
 * isCollapsible() is true when the loaded request carried the AdMobAdapter extra "collapsible"
 * with "top" or "bottom".
 */
public final class AdView extends ViewGroup {
    private String adUnitId;
    private AdSize adSize;
    private volatile AdListener adListener;
    private volatile OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean collapsible;
    private boolean loaded;
    private boolean impressionRecorded;
    private boolean destroyed;
    private int loadGeneration;

    public AdView(Context context) {
        super(context);
    }

    /** The unit can be set once. */
    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The size can be set once. */
    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Null until a request has been answered; the failed request's info after a failure. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    /** Requires the ad unit id and the ad size to be set. */
    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        final int generation = ++loadGeneration;
        final boolean requestedCollapsible = isCollapsibleRequest(adRequest);
        StubAdEngine.load(adUnitId, adRequest, new StubAdEngine.LoadListener() {
            @Override
            public void onLoaded(ResponseInfo info) {
                if (destroyed || generation != loadGeneration) {
                    return;
                }
                responseInfo = info;
                collapsible = requestedCollapsible;
                loaded = true;
                impressionRecorded = false;
                AdListener l = adListener;
                if (l != null) {
                    l.onAdLoaded();
                }
                if (isAttachedToWindow()) {
                    postImpression();
                }
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (destroyed || generation != loadGeneration) {
                    return;
                }
                responseInfo = error.responseInfoOrNull();
                AdListener l = adListener;
                if (l != null) {
                    l.onAdFailedToLoad(error);
                }
            }
        });
    }

    private static boolean isCollapsibleRequest(AdRequest adRequest) {
        if (adRequest == null) {
            return false;
        }
        Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        if (extras == null) {
            return false;
        }
        String placement = extras.getString("collapsible");
        return "top".equals(placement) || "bottom".equals(placement);
    }

    private void postImpression() {
        if (impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        StubAdEngine.post(() -> {
            if (destroyed) {
                return;
            }
            AdListener l = adListener;
            if (l != null) {
                l.onAdImpression();
            }
            StubAdEngine.recordImpression(adUnitId, onPaidEventListener);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !destroyed) {
            postImpression();
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && !destroyed) {
            StubAdEngine.clickSequence(() -> destroyed ? null : adListener);
            return true;
        }
        return handled;
    }

    /** The stand-in's banner does not refresh, so pausing and resuming it change nothing. */
    public void pause() {
    }

    public void resume() {
    }

    /** Stops every further callback of this banner. */
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        int measuredWidth = resolveSize(width, widthMeasureSpec);
        int measuredHeight = resolveSize(height, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
