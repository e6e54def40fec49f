/*
 * Shows an AdMob banner in one of two layout slots and reports its load, impression, click, close
 * and revenue events to AdmobMgr and to the base class. initAd picks the containers from the ad
 * type, builds the AdView, which starts loading at once, and collapses the slot to zero height.
 * showAd marks the banner as wanted and, once it is loaded, opens the slot and attaches the view
 * on the main thread. If the load finishes later, onAdLoaded shows it instead. closeAd collapses
 * the slot again, and the lifecycle methods pass resume, pause and destroy on to the AdView.
 */
package com.nf.admob.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.nf.ad.AdsStatus;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.admob.AdmobMgr;
import com.nf.common.core.R;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.util.DeviceUtil;
import com.nf.util.debug.NFDebug;

/**
 * 谷歌广告 - banner广告
 */
public class AdBanner extends AdInterface {
    /**
     * Created only in initAd, and only when a container was found; it is null for other types and
     * after onDestroy, so then loadAd returns early and isReady returns false.
     */
    private AdView mAdView;
    AdSize mAdSize;
    /**
     * Outer slot whose height switches between 0 (hidden) and bgContainerH (shown); for types 1
     * and 17 it is the same view as bannerContainer.
     */
    ViewGroup bgContainer; //bg ad_container layout
    /**
     * Shown height in pixels: the banner height plus 4, set in initAd.
     */
    int bgContainerH;
    ViewGroup bannerContainer; //admob add view

    boolean isCollapsible; //是否为可折叠Admob banner广告

    //收益回调
    OnPaidEventListener mOnPaidEventListener;

    public AdBanner(Activity activity, NFAdParamUnit unit, int type) {
        super(activity, unit, type);
    }

    @Override
    public void initAd() {
        if (mIsInit)
            return;
        mIsInit = true;
        if (mActivity == null) {
            mIsInit = false;
            return;
        }

        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " init");
        //16、17 为可折叠banner
        if (mType == 2 || mType == 16) {
            bgContainer = mActivity.findViewById(R.id.banner_ad_container);
            bannerContainer = mActivity.findViewById(R.id.banner_ad_container1);
        } else if (mType == 1 || mType == 17) {
            bannerContainer = bgContainer = mActivity.findViewById(R.id.banner_ad_container_top);
        }
        if (bgContainer != null) {
            bgContainer.setVisibility(View.VISIBLE);
            //创建广告
            createBanner();

            // AdSize height is in dp; if dpToPx turns 50 dp into 150 px, the inner view gets 150
            // and the outer slot later opens to 154.
            int h = mAdSize.getHeight();
            int heightPx = DeviceUtil.dpToPx(mActivity.getApplicationContext(), h);
            bgContainerH = heightPx + 4;
            //初始化广告容器的高度
            bgContainer.getLayoutParams().height = 0;
            bannerContainer.getLayoutParams().height = heightPx;

            bgContainer.setVisibility(View.GONE);
        }

        //广告收益回调接口
        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onPaidEvent");
                // Revenue is reported only while the view exists and has a response, so nothing is
                // reported after onDestroy.
                if (mAdView != null && mAdView.getResponseInfo() != null) {
                    // Micros to currency units: 1,500,000 micros becomes 1.5.
                    double rev = adValue.getValueMicros() / 1000000d;
                    onAdSdkRevenue(mNetworkName, rev);
                    AdmobMgr.Revenue(CallBackStatus.CALL_Revenue, mType, adValue
                            , mAdView.getAdUnitId()
                            , mNetworkName
                            , mAdView.getResponseInfo()
                            , mPlaceId);
                }
            }
        };
    }

    //设置广告来源
    private void setNetworkName() {
        // Prefers the source name of the adapter that filled the ad, otherwise the mediation
        // adapter class name; with no response the previous name stays.
        ResponseInfo responseInfo = mAdView.getResponseInfo();
        if (responseInfo != null) {
            AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if (loadedAdapterResponseInfo != null) {
                mNetworkName = loadedAdapterResponseInfo.getAdSourceName();
            } else
                mNetworkName = responseInfo.getMediationAdapterClassName();
        }

    }

    private void createBanner() {
        mAdView = new AdView(mActivity);
        mAdView.setAdUnitId(getAdUnitId());
        mAdSize = getAdSize();
        mAdView.setAdSize(mAdSize);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setNetworkName();
                isCollapsible = mAdView.isCollapsible();
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdLoaded: ",
                        mNetworkName,
                        (isCollapsible ? " " : " not collapsible.")
                );
                onAdSdkLoaded(mNetworkName);
                AdmobMgr.AddListener(CallBackStatus.CALL_AD_LOADED, mType, mPlaceId, "");
                // Ad_Ready means showAd was called before the ad had loaded, so the deferred show
                // happens here; closeAd sets Ad_Close, which cancels it.
                if (mAdStatus == AdsStatus.Ad_Ready) {
                    showAd();
                }

                // Attached here after each load because initAd creates the paid listener only
                // after createBanner has already built the view.
                mAdView.setOnPaidEventListener(mOnPaidEventListener);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                setNetworkName();
                String code = String.valueOf(adError.getCode());
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdLoadFailed: ", mNetworkName, " ,code :", code, ",message:", adError.getMessage());
                onAdSdkLoadFailed(code, adError.getMessage());
                // A failed load is retried through the base class's tryLoadAd.
                tryLoadAd(0);
            }

            @Override
            public void onAdImpression() {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdImpression: ", mNetworkName);
                onAdSdkImpression(mNetworkName, 0);
            }

            @Override
            public void onAdClicked() {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdClicked: ", mNetworkName);
                onAdSdkClick(mNetworkName);
            }

            @Override
            public void onAdClosed() {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdClosed");
                onAdSdkClose(mNetworkName);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), mNetworkName, "  onAdOpened");
            }
        });
        // Loading starts as soon as the view exists, before any showAd call.
        loadAd();
    }

    //获取banner广告的尺寸
    private AdSize getAdSize() {
        // Fixed size; initAd derives both container heights from it.
        return AdSize.BANNER;
    }

    @Override
    public void loadAd() {
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " start loadAd!");
        if (mAdView == null)
            return;
        onLoad();
        onLoadBefore();

        //如果是可折叠的banner广告
        if (mType == 16 || mType == 17) {
            //在创建广告请求对象adRequest时，额外添加 collapsible键
            Bundle extras = new Bundle();
            extras.putString("collapsible", mType == 16 ? "bottom" : "top");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void showAd(String placeId) {
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " showAd!", NFDebug.LogStr(mIsLoaded));
        // Set before the readiness check so that onAdLoaded can still show the banner if the load
        // completes later.
        mAdStatus = AdsStatus.Ad_Ready;
        // An empty id keeps the previous placement id; placeId must not be null, since isEmpty is
        // called on it.
        if (!placeId.isEmpty())
            this.mPlaceId = placeId;
        onAdShow();

        if (isReady())
            showAd();
    }

    @Override
    protected void showAd() {
        onAdShowReady();
        mAdStatus = AdsStatus.Ad_Show;
        // View changes run on the main thread. Removing the view first keeps addView from failing
        // when the view is already in this container, as when a reload shows it again.
        GameEntry.Handler().postMain(() -> {
            if (bgContainer != null && bannerContainer != null && mAdView != null) {
                bgContainer.getLayoutParams().height = bgContainerH;
                bgContainer.setVisibility(View.VISIBLE);

                bannerContainer.removeView(mAdView);
                bannerContainer.addView(mAdView);
            }
        });
        AdmobMgr.AddListener(CallBackStatus.CALL_AD_SHOW, mType, mPlaceId, "");
    }

    @Override
    public boolean isReady(int type, String placeId) {
        onInitLoad();
        // type and placeId are not used; readiness is the base class's loaded flag.
        if (mAdView != null) {
            return mIsLoaded;
        }
        return false;
    }

    @Override
    public void closeAd() {
        //如果已经显示，则移除广告并收起容器
        if (mAdStatus == AdsStatus.Ad_Show) {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " is show to closeAd!");
            onAdClose();

            GameEntry.Handler().postMain(() -> {
                if (mAdView != null && bgContainer != null && bannerContainer != null) {
                    bannerContainer.removeView(mAdView);
                    bgContainer.getLayoutParams().height = 0;
                    bgContainer.setVisibility(View.GONE);
                }
            });

            AdmobMgr.AddListener(CallBackStatus.CALL_CLOSE, mType, mPlaceId, "");
        }
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " is closeAd!");
        // Set even when nothing was shown, which also cancels a pending show left in Ad_Ready.
        mAdStatus = AdsStatus.Ad_Close;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onDestroy() {
        // After this, loadAd returns early, and the posted show and close blocks skip their work.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

}
