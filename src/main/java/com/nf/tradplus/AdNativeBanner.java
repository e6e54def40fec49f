/*
 * Shows a TradPlus native banner inside a container view that is inflated and appended to the
 * activity's content, and reports each stage to analytics and to NFTradPlus. initAd builds the
 * container, the banner and its listener, then tries a first load. loadAd, showAd and closeAd
 * coordinate through two fields: mAdStatus tracks the caller's intent (1 show requested, 2 shown,
 * 3 closed), and mOldAdStatus gates reloading. A load that finishes while a show is pending
 * displays the banner at once, and one that finishes after a close stops auto refresh instead.
 */
package com.nf.tradplus;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nf.ad.AdInterface;
import com.nf.analytics.NFAnalytics;
import com.nf.util.NFDebug;
import com.nf.util.NFString;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.nativead.TPNativeBanner;

public class AdNativeBanner extends AdInterface {
    private final String TAG = "TPNativeBanner---";
    ViewGroup adContainer;
    TPNativeBanner tpNativeBanner;
    private BannerAdListener mBannerAdListener;
    /**
     * Reload gate for loadAd. It becomes 0 while a load runs and returns to 2 when showAd displays
     * the banner. It becomes 4 after a failure only while NFTradPlus.IsResetNativeBannerAdStatus
     * is set; otherwise a failure leaves it at 0 and later loadAd calls are skipped.
     */
    private int mOldAdStatus = 2;//0加载中、2可重新加载（初始或已展示）、4加载失败


    public AdNativeBanner(Activity activity, String unitId, int type) {
        super(activity, unitId, type);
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

        // 在界面上添加原生banner的容器布局
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                View adLayoutView = LayoutInflater.from(mActivity).inflate(R.layout.tp_native_banner, null);
                if (adLayoutView != null) {
                    mActivity.addContentView(adLayoutView, params);
                    adContainer = mActivity.findViewById(R.id.ad_native_banner);
                }
            }
        });

        // banner的adListener
        mBannerAdListener = new BannerAdListener() {
            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                NFDebug.LogD("NFTradPlus AdNativeBanner onAdClicked: " + tpAdInfo.adSourceName + "被点击了");
                NFAnalytics.AnalyticsTp_nb("ad_sdk_clicked", mPlaceId);
                NFTradPlus.HPAnalytics("nativefeed_tap", tpAdInfo);
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                NFDebug.LogD("NFTradPlus AdNativeBanner onAdImpression: " + tpAdInfo.adSourceName + "展示了");
                NFAnalytics.AnalyticsTp_nb("ad_sdk_impression", mPlaceId);
                NFTradPlus.HPAnalytics("nativefeed_show", tpAdInfo);
            }

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                NFDebug.LogD("NFTradPlus AdNativeBanner onAdLoaded: " + tpAdInfo.adSourceName + "加载成功");
                // isReady checks only this flag, and nothing here resets it, so after the first
                // success every later showAd treats the banner as ready.
                mIsLoaded = true;
                NFAnalytics.AnalyticsTp_nb("ad_sdk_load_success", "success");
                NFTradPlus.AddListener(10, mType, mPlaceId, tpAdInfo.ecpm);
                // Status 1 means showAd ran before any load succeeded, so the pending show
                // finishes now. The empty place id keeps the stored mPlaceId. Status 3 means
                // closeAd already ran, so automatic refresh is stopped instead.
                if (mAdStatus == 1) {
                    showAd("");
                } else if (mAdStatus == 3) {
                    if (tpNativeBanner != null && tpNativeBanner.getMgr() != null) {
                        tpNativeBanner.getMgr().stopRefreshAd();
                    }
                }
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                NFDebug.LogD("NFTradPlus AdNativeBanner onAdLoadFailed: 加载失败，code :" + tpAdError.getErrorCode() + ", msg : " + tpAdError.getErrorMsg());
                NFAnalytics.AnalyticsTp_nb("ad_sdk_load_fail", "fail", tpAdError.getErrorCode());
                if (NFTradPlus.IsResetNativeBannerAdStatus) {
                    mOldAdStatus = 4;
                }
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                NFDebug.LogD("NFTradPlus AdNativeBanner onAdClosed: " + tpAdInfo.adSourceName + "广告关闭");
                NFAnalytics.AnalyticsTp_nb("ad_sdk_close", mPlaceId);
            }
        };

        // 创建banner实例
        tpNativeBanner = new TPNativeBanner(mActivity);
        // 设置广告回调adListener
        tpNativeBanner.setAdListener(mBannerAdListener);

        // 广告被移除后不自动销毁，以便再次展示
        tpNativeBanner.setAutoDestroy(false);

        loadAd();
    }

    @Override
    public void loadAd() {
        // A load starts after a failure (4), when idle or just shown (2), or with no banner. At 0
        // a load is already running, so the call only logs. Example: the first loadAd moves 2 to
        // 0, and a second call before showAd is skipped.
        if ((mOldAdStatus == 4) || tpNativeBanner == null || mOldAdStatus == 2) {
            if (mOldAdStatus != 4) {
                NFDebug.LogD("NFTradPlus AdNativeBanner loadAd:" + mOldAdStatus);
            }
            if (mActivity == null || adContainer == null) return;
            mOldAdStatus = 0;
            NFAnalytics.AnalyticsTp_nb("ad_load", "load");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tpNativeBanner != null) {
                        NFDebug.LogD("NFTradPlus AdNativeBanner 开始 loadAd: " + mUnitId);
                        tpNativeBanner.loadAd(mUnitId);
                    }
                }
            });
        } else {
            NFDebug.LogD("NFTradPlus AdNativeBanner loadAd: 不用重新加载");
        }

    }

    @Override
    public void showAd(String cpPlaceId) {
        // The banner is already in the container, so returning stops it being added twice.
        if (mAdStatus == 2) {
            return;
        }
        // cpPlaceId must not be null because isEmpty is called on it directly. An empty string
        // keeps the previous mPlaceId, which lets the deferred show from onAdLoaded reuse the
        // earlier placement.
        if (!cpPlaceId.isEmpty()) {
            mPlaceId = cpPlaceId;
        }
        if (NFString.IsNullOrEmpty(mPlaceId)) {
            mPlaceId = "null";
        }
        NFAnalytics.AnalyticsTp_nb("ad_request", mPlaceId);
        mAdStatus = 1;

        // The scene lookup uses the raw argument rather than mPlaceId, so a deferred show looks up
        // an empty id.
        String sceneId = TradPlusService.getInstance().GetSceneId(cpPlaceId);
        if (tpNativeBanner != null && !NFString.IsNullOrEmpty(sceneId)) {
            tpNativeBanner.entryAdScenario(sceneId);
        }

        if (isReady(1)) {
            mAdStatus = 2;
            mOldAdStatus = mAdStatus;
            if (mActivity != null && tpNativeBanner != null && adContainer != null) {
                NFAnalytics.AnalyticsTp_nb("ad_show", mPlaceId);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NFDebug.LogD("NFTradPlus AdNativeBanner showAd addView");
                        adContainer.addView(tpNativeBanner);
                    }
                });
            }
            NFTradPlus.AddListener(8, mType, mPlaceId, "", false);
        }
    }

    @Override
    public void closeAd() {
        // Only a displayed banner is detached and reported. The status still becomes 3 in every
        // case, so a load that finishes later stops refreshing rather than showing.
        if (mAdStatus == 2) {
            if (mActivity == null || tpNativeBanner == null || adContainer == null) {
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NFDebug.LogD("NFTradPlus AdNativeBanner closeAd removeView");
                        adContainer.removeView(tpNativeBanner);
                    }
                });
            }
            NFAnalytics.AnalyticsTp_nb("ad_close", mPlaceId);
            NFTradPlus.AddListener(15, mType, mPlaceId, "", false);
        }
        mAdStatus = 3;
    }

    @Override
    public boolean isReady(int act) {
        return mIsLoaded;
    }

    @Override
    public void onDestroy() {
        if (tpNativeBanner != null) {
            NFDebug.LogD("AdNativeBanner onDestroy");
            if (adContainer != null) {
                adContainer.removeView(tpNativeBanner);
            }
            // The banner may sit in a parent other than adContainer, so it is detached from
            // whatever parent it has before being destroyed. Nulling the field makes later show,
            // close and load runnables skip the view work.
            if (tpNativeBanner.getParent() != null) {
                ViewGroup parent = (ViewGroup) tpNativeBanner.getParent();
                parent.removeView(tpNativeBanner);
            }
            tpNativeBanner.onDestroy();
            tpNativeBanner = null;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
