/*
 * Shows a TradPlus splash ad in a container appended to the activity's content. initAd inflates
 * the container on the UI thread, creates the TPSplash with its listener, and loads into that
 * container. Once loaded, the splash is shown at once unless setLevelHomeStatus(true) was called;
 * in that case the caller must call showAd. The other callbacks only log.
 */
package com.nf.tradplus;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nf.ad.AdInterface;
import com.nf.util.NFDebug;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.splash.SplashAdListener;
import com.tradplus.ads.open.splash.TPSplash;

public class AdSplash extends AdInterface {
    TPSplash tpSplash;
    ViewGroup adContainer;
    /**
     * When true, onAdLoaded leaves the loaded splash unshown until showAd is called.
     */
    private boolean mIsLevelHome = false;

    public AdSplash(Activity activity, String unitId) {
        super(activity, unitId);
    }

    public void setLevelHomeStatus(boolean isLevelHome) {
        mIsLevelHome = isLevelHome;
    }

    @Override
    public void initAd() {
        if (mIsInit) return;
        mIsInit = true;
        if (mActivity == null) {
            // Clearing mIsInit lets initAd be retried once an activity exists.
            mIsInit = false;
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wraps content in both directions and is centred horizontally, unlike the
                // full-width native banner container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                View adLayoutView = LayoutInflater.from(mActivity).inflate(R.layout.tp_splash, null);
                if (adLayoutView != null) {
                    mActivity.addContentView(adLayoutView, params);
                    adContainer = mActivity.findViewById(R.id.splash_container);
                }
            }
        });

        // 创建Splash广告实例
        tpSplash = new TPSplash(mActivity, mUnitId);
        tpSplash.setAdListener(new SplashAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                //加载成功
                NFDebug.LogI("NFTradPlus AdSplash onAdLoaded: ");

                // showAd ignores its argument, so the empty place id has no effect.
                if (!mIsLevelHome) {
                    showAd("");
                }
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                //展示成功
                NFDebug.LogI("NFTradPlus AdSplash onAdImpression: ");
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                //广告被点击
                NFDebug.LogI("NFTradPlus AdSplash onAdClicked: ");
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                //广告加载失败
                NFDebug.LogI("NFTradPlus AdSplash onAdFailed: " + tpAdError.getErrorMsg());
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                NFDebug.LogI("NFTradPlus AdSplash onAdClosed: ");
            }
        });

        loadAd();
    }

    @Override
    public void loadAd() {
        if (mActivity != null) {
            // Runnables given to runOnUiThread run in call order, so the container assignment from
            // initAd comes before this load. tpSplash is not null-checked here, so loadAd needs
            // initAd to have created it first.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tpSplash.loadAd(adContainer);
                }
            });
        }
    }

    @Override
    public void showAd(final String cpPlaceId) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check lets showAd be called before initAd without failing.
                    if (tpSplash != null) {
                        tpSplash.showAd();
                    }
                }
            });
        }
    }

    /**
     * Unlike the other formats, this overrides the no-argument isReady and reports the SDK's own
     * readiness, which is false before initAd.
     */
    @Override
    public boolean isReady() {
        if (tpSplash != null) {
            return tpSplash.isReady();
        }

        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
