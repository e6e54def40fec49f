/*
 * Loads and shows AdMob interstitial ads in one of two modes chosen by AdmobMgr. In preload mode
 * the SDK preloader keeps a buffer for the ad unit. In direct mode one ad is held in
 * mInterstitialAd or, when Requests is above 1, several are queued in the base class's cache list.
 * initAd sets up the callbacks and starts one of the two modes; showAd checks readiness, takes an
 * ad with GetIntAd and shows it on the main thread after attaching the full-screen and paid
 * listeners. Depending on mLoadingTiming, reset drops the shown ad after an impression or after a
 * dismissal, and always after a failed show, then requests a replacement in direct mode.
 */
package com.nf.admob.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.nf.ad.AdsStatus;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.admob.AdmobMgr;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;

/**
 * 谷歌广告 - 插页广告
 */
public class AdInterstitial extends AdInterface {
    /**
     * The ad held for showing: the loaded ad when Requests is 1, otherwise the cache head picked
     * by GetIntAd.
     */
    private InterstitialAd mInterstitialAd;
    // The ad last shown, kept for its paid event, which may come after reset() cleared the slot.
    private InterstitialAd mShowAd;

    FullScreenContentCallback mFullScreenContentCallback;
    InterstitialAdLoadCallback mInterstitialAdLoadCallback;
    //收益回调
    OnPaidEventListener mOnPaidEventListener;

    public AdInterstitial(Activity activity, NFAdParamUnit unit, int type) {
        super(activity, unit, type);
        // The cache list is created here only when Requests is above 1.
        if (unit.Requests > 1) {
            mCacheAd = new ArrayList<>();
        }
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
        //添加广告回调
        initCallback();
        //设置用户属性
        setUserAdEntity();
        //如果是预加载，只需要设置预加载配置
        if (AdmobMgr.getInstance().getIsPreload(this)) {
            //初始化预加载
            initPreload();
        } else { //否则初始化普通插页广告
            //广告加载接口
            initAdLoadCallback();
            //立即加载广告
            loadAd();
            // With a cache, a second request starts right away, so two loads run at once; each
            // success appends to the cache and asks for another load.
            if (mParamAd.Requests > 1)
                loadAd();
        }
    }

    //设置广告来源
    private void setNetworkName(@NonNull InterstitialAd ad) {
        ResponseInfo responseInfo = ad.getResponseInfo();
        AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        if (loadedAdapterResponseInfo != null) {
            mNetworkName = loadedAdapterResponseInfo.getAdSourceName();
        } else
            mNetworkName = responseInfo.getMediationAdapterClassName();

    }

    private void initAdLoadCallback() {
        mInterstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                setNetworkName(ad);

                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                        , " onAdLoaded: ", mNetworkName, " ad loaded successfully");
                onAdSdkLoaded(mNetworkName);
                //如果只缓存一条广告
                if (mParamAd.Requests == 1) {
                    mInterstitialAd = ad;
                } else {
                    if (mCacheAd != null) {
                        mCacheAd.add(ad);
                        //加载下一条
                        tryLoadAd(0);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Handle the error
                String code = String.valueOf(adError.getCode());
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                        , " onAdFailedToLoad: ad loading failed, code :", code, ", msg : ", adError.getMessage());
                onAdSdkLoadFailed(code, adError.getMessage());
                // A failed load is retried through the base class's tryLoadAd.
                tryLoadAd(0);
            }
        };
    }

    private void initCallback() {
        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                        , " onPaidEvent: ", mNetworkName);

                InterstitialAd ad = mShowAd;
                if (ad != null) {
                    // Micros to currency units: 250,000 becomes 0.25.
                    double rev = adValue.getValueMicros() / 1000000d;
                    onAdSdkRevenue(mNetworkName, rev);
                    AdmobMgr.Revenue(CallBackStatus.CALL_Revenue, mType, adValue
                            , ad.getAdUnitId()
                            , mNetworkName
                            , ad.getResponseInfo()
                            , mPlaceId);
                }
            }
        };

        mFullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdImpression() {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                        , " onAdImpression: ", mNetworkName, " ad displayed successfully.");
                onAdSdkImpression(mNetworkName, 0);
                AdmobMgr.AddListener(CallBackStatus.CALL_AD_IMPRESSION, mType, mPlaceId, "");
                // With mLoadingTiming 1 the slot is freed and the next load starts at impression;
                // with 0 this waits for the dismissal callback.
                if (mLoadingTiming == 1) {
                    reset();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                String code = String.valueOf(adError.getCode());
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                        , " onAdFailedToShowFullScreenContent: "
                        , mNetworkName, " ad display failed, code :", code, ", msg : ", adError.getMessage());
                showAdFailed();
                onSdkImpressionFailed(mNetworkName, code, adError.getMessage());
                // A failed show always frees the slot, whatever mLoadingTiming is.
                reset();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                        , " onAdDismissedFullScreenContent: ", mNetworkName, " ad was closed.");
                onAdSdkClose(mNetworkName);
                AdmobMgr.AddListener(CallBackStatus.CALL_CLOSE, mType, mPlaceId, "", true);
                if (mLoadingTiming == 0) {
                    reset();
                }
            }

            @Override
            public void onAdClicked() {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdClicked: ", mNetworkName);
                onAdSdkClick(mNetworkName);
            }
        };
    }

    private void createInterstitialAd() {
        // With one slot every call sends a request; with a cache a request is sent only while it
        // holds fewer than Requests ads, which ends the chain of loads started in onAdLoaded.
        if (mParamAd.Requests == 1) {
            requestInterstitialAd();
        } else {
            if (mCacheAd != null && mCacheAd.size() < mParamAd.Requests) {
                requestInterstitialAd();
            }
        }
    }

    private void requestInterstitialAd() {
        // The base bookkeeping hooks run before every request.
        onLoad();
        onLoadBefore();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, getAdUnitId(), adRequest, mInterstitialAdLoadCallback);
    }

    private InterstitialAd GetIntAd() {
        if (AdmobMgr.getInstance().getIsPreload(this)) {
            // pollAd takes the ad out of the preloader buffer; showAd calls this only after
            // isReady has seen an available ad. The network name comes from the polled ad.
            InterstitialAd ia = InterstitialAdPreloader.pollAd(getAdUnitId());
            setNetworkName(ia);
            return ia;
        } else {
            if (mParamAd.Requests == 1) {
                return mInterstitialAd;
            }
            if (!mCacheAd.isEmpty()) {
                // The head of the cache is returned but not removed. reset removes it after an
                // impression, a dismissal or a failed show. Its network name replaces the last
                // loaded ad's.
                InterstitialAd ad = (InterstitialAd) mCacheAd.get(0);
                setNetworkName(ad);
                return ad;
            }
        }
        return null;
    }

    //显示失败
    private void showAdFailed() {
        AdmobMgr.AddListener(CallBackStatus.CALL_FAILED, mType, mPlaceId, "", true);
    }

    private void onInterstitialAdCallBack() {
        // Listeners are attached at show time because cached and preloaded ads are stored without
        // them.
        if (mInterstitialAd == null)
            return;
        if (mFullScreenContentCallback != null)
            mInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
        if (mOnPaidEventListener != null)
            mInterstitialAd.setOnPaidEventListener(mOnPaidEventListener);
    }

    @Override
    protected void reset() {
        updateCd();
        if(mCacheAd != null) {
            // In cache mode mInterstitialAd is the cache head taken by GetIntAd, so exactly the
            // shown ad is removed and the next one moves to the front.
            mCacheAd.remove(mInterstitialAd);
        }
        mInterstitialAd = null;
        // Direct mode refills the slot or cache here; in preload mode no request is made.
        if (!AdmobMgr.getInstance().getIsPreload(this))
            tryLoadAd(0);
    }

    @Override
    public void loadAd() {
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " start loadAd!");
        // In preload mode the preloader does the loading, so this is a no-op.
        if (!AdmobMgr.getInstance().getIsPreload(this))
            createInterstitialAd();
    }

    @Override
    public void showAd(String placeId) {
        // When checkShowEdStatus is true, the caller is answered with CALL_AD_SHOWED using the
        // previous placement id, because mPlaceId has not been updated yet.
        if (checkShowEdStatus()) {
            AdmobMgr.AddListener(CallBackStatus.CALL_AD_SHOWED, mType, mPlaceId, "", false);
            return;
        }
        mPlaceId = placeId;
        onAdShow();
        if (isReady(1, mPlaceId)) {
            onAdShowReady();
            mAdStatus = AdsStatus.Ad_Show;

            // The ad is chosen on the calling thread and shown on the main thread; the posted
            // block checks the field again because GetIntAd can return null.
            mInterstitialAd = GetIntAd();
            mShowAd = mInterstitialAd;
            GameEntry.Handler().postMain(() -> {
                onInterstitialAdCallBack();
                // Show the ad.
                if (mInterstitialAd != null)
                    mInterstitialAd.show(mActivity);
            });
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                    , " showAd: The interstitial ad wasn't ready yet.");
            showAdFailed();
        }
    }

    @Override
    public boolean isReady(int adPos, String placeId) {
        onInitLoad();
        // 检查播放状态
        if (checkShowEdStatus()) return false;
        // 新用户
        if (checkNewUser()) return false;
        // 时间
        boolean cdStatus = checkCd();

        if (AdmobMgr.getInstance().getIsPreload(this)) {
            return InterstitialAdPreloader.isAdAvailable(getAdUnitId()) && cdStatus;
        } else {
            // If the one-slot field is null, this falls through to the cache test, which is false
            // when no cache list exists.
            if (mParamAd.Requests == 1 && mInterstitialAd != null && cdStatus) {
                return true;
            }
            return (mCacheAd != null && !mCacheAd.isEmpty()) && cdStatus;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mInterstitialAd = null;
        // Clearing and nulling the cache also keeps later loads from adding to it, since
        // onAdLoaded and createInterstitialAd check it for null.
        if (mCacheAd != null) {
            mCacheAd.clear();
            mCacheAd = null;
        }
    }

    //#############################
    //start 预加载功能

    private void initPreload() {
        //预加载回调
        PreloadCallbackV2 preloadCallback =
                new PreloadCallbackV2() {
                    // The preload callbacks only log; isReady reads availability from the
                    // preloader directly.
                    @Override
                    public void onAdPreloaded(@NonNull String preloadId, @NonNull ResponseInfo info) {
                        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                                , " onAdPreloaded: preloadId \uff1a"
                                , preloadId, ", responseInfo:", NFDebug.LogStr(info));
                    }

                    @Override
                    public void onAdsExhausted(@NonNull String preloadId) {
                        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                                , " onAdsExhausted: preloadId \uff1a", preloadId);
                    }

                    @Override
                    public void onAdFailedToPreload(@NonNull String preloadId, @NonNull AdError error) {
                        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)
                                , " onAdFailedToPreload: preloadId\uff1a"
                                , preloadId, ", adError:", error.getMessage());
                    }
                };

        // The preloader is keyed by the ad unit id, the same key pollAd and isAdAvailable use, and
        // buffers getPreloadCount ads.
        PreloadConfiguration configuration =
                new PreloadConfiguration.Builder(getAdUnitId())
                        .setBufferSize(getPreloadCount())
                        .build();
        InterstitialAdPreloader.start(getAdUnitId(), configuration, preloadCallback);


    }
    //end 预加载功能
    //#############################

}
