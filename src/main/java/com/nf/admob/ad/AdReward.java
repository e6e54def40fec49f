/*
 * Wraps a Google Mobile Ads rewarded ad unit for the shared ad base class. It gets ads in one of
 * three ways: from the SDK preloader when AdmobMgr reports preload for this instance, as a single
 * loaded ad when Requests is 1, or from a list cache of up to Requests ads otherwise. initAd
 * builds the callbacks once and then either starts the preloader or begins loading. A successful
 * load stores the ad and can show it at once if a show request is already pending. showAd picks an
 * ad through GetRewardAd, attaches the callbacks and shows it on the main thread, while reset
 * drops the used ad and, outside preload mode, loads a replacement.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAdPreloader;
import com.nf.ad.AdsStatus;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.admob.AdmobMgr;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;

public class AdReward extends AdInterface {
    /** Holds the rewarded ad currently in use. */
    private RewardedAd mRewardedAd = null;
    // The ad last shown, kept for its paid event, which may come after reset() cleared the slot.
    private RewardedAd mShowAd = null;
    /**
     * Set by the earned-reward listener during a show and read at dismissal to choose success over
     * cancel; dismissal clears it so the next show starts from false.
     */
    private boolean mIsRewardedVideoComplete = false;

    /**
     * Built once in initCallback and attached to each ad just before it is shown, so every ad
     * reports through the same handlers.
     */
    FullScreenContentCallback mFullScreenContentCallback;
    OnPaidEventListener mOnPaidEventListener;
    /**
     * Built only outside preload mode; createReward passes this same callback to every
     * RewardedAd.load call.
     */
    RewardedAdLoadCallback mRewardedAdLoadCallback;
    public AdReward(Activity activity, NFAdParamUnit paramObject, int type) {
        super(activity, paramObject, type);
        // A cache list exists only when more than one request is configured. With Requests of 1,
        // mCacheAd stays null and isReady falls back to mRewardedAd. With Requests of 0 or less,
        // createRewardedAd never starts a load.
        if (paramObject.Requests > 1) {
            mCacheAd = new ArrayList<>();
        }
    }

    @Override
    public void initAd() {
        if (mIsInit)
            return;
        mIsInit = true;
        // mIsInit is set before the activity check and rolled back when there is no activity, so a
        // later call can retry initialization.
        if (mActivity == null) {
            mIsInit = false;
            return;
        }
        setUserAdEntity();
        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType)," start init.");
        initCallback();
        // In preload mode RewardedAdPreloader does the loading, so mRewardedAdLoadCallback is
        // never built and stays null.
        if(AdmobMgr.getInstance().getIsPreload(this)){
            initPreload();
        }
        else
        {
            initAdLoadCallback();
            createRewardedAd();
        }
    }

    /**
     * Prefers the ad source name of the adapter that served the ad and falls back to the mediation
     * adapter class name when there is no loaded adapter info. The result overwrites the shared
     * mNetworkName that all later callbacks log and report.
     */
    private void setNetworkName(RewardedAd ad){
        ResponseInfo responseInfo = ad.getResponseInfo();
        AdapterResponseInfo adapterResponseInfo =      responseInfo.getLoadedAdapterResponseInfo();
        if (adapterResponseInfo != null) {
            mNetworkName = adapterResponseInfo.getAdSourceName();
        } else {
            mNetworkName = responseInfo.getMediationAdapterClassName();
        }
    }
    private void initAdLoadCallback() {
        mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                String code = String.valueOf(loadAdError.getCode());
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdFailedToLoad: code :", code, ", msg : ", loadAdError.getMessage());
                // The failure code and message go to the base class first, then tryLoadAd(0) is
                // called.
                onAdSdkLoadFailed(code,loadAdError.getMessage());
                tryLoadAd(0);
            }
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                setNetworkName(rewardedAd);
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdLoaded: ", mNetworkName);
                onAdSdkLoaded(mNetworkName);
                // With Requests of 1 the new ad replaces the single slot; otherwise one ad is
                // appended to the cache per completed load.
                if (mParamAd.Requests == 1) {
                    mRewardedAd = rewardedAd;
                } else if (mCacheAd != null) {
                    mCacheAd.add(rewardedAd);
                }
                // AutoInit 2 with status Ad_Ready means showAd ran earlier with no ad ready and
                // left the request pending, so the fresh ad is shown for the stored mPlaceId.
                if (AutoInit == 2 && mAdStatus == AdsStatus.Ad_Ready) {
                    showAd(mPlaceId);
                }
            }
        };
    }

    private void initCallback() {
        mFullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdClicked: ", mNetworkName);
                onAdSdkClick(mNetworkName);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdShowedFullScreenContent: ", mNetworkName," ad displayed successfully.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                String code = String.valueOf(adError.getCode());
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdFailedToShowFullScreenContent: ", mNetworkName," \uff0ccode :", code, ", msg : ", adError.getMessage());
                // A failed show reports CALL_FAILED and then resets, which drops the ad and,
                // outside preload mode, requests another.
                onSdkImpressionFailed(mNetworkName, code, adError.getMessage());
                showAdFailed();
                reset();
            }

            @Override
            public void onAdImpression() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdImpression: ", mNetworkName," ad displayed successfully.");
                onAdSdkImpression(mNetworkName,0);
                AdmobMgr.AddListener(CallBackStatus.CALL_AD_IMPRESSION, mType, mPlaceId, "", false);
                // mLoadingTiming 1 replaces the ad as soon as it has been seen, 0 waits for
                // dismissal, and any other value triggers neither reset.
                if (mLoadingTiming == 1){
                    reset();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdDismissedFullScreenContent: ", mNetworkName," ad was closed.");
                // The result depends on whether onUserEarnedReward fired before the close:
                // CALL_SUCCESS if it did, CALL_CANCEL otherwise.
                if (!mIsRewardedVideoComplete)
                    AdmobMgr.AddListener(CallBackStatus.CALL_CANCEL, mType, mPlaceId, "", true);
                else
                    AdmobMgr.AddListener(CallBackStatus.CALL_SUCCESS, mType, mPlaceId, "", true);
                onAdSdkClose(mNetworkName,mIsRewardedVideoComplete);
                mIsRewardedVideoComplete = false;
                if (mLoadingTiming == 0){
                    reset();
                }
            }
        };

        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onPaidEvent: ", mNetworkName);
                RewardedAd ad = mShowAd;
                if (ad != null) {
                    // Converts micros to currency units, e.g. 1,250,000 micros becomes 1.25.
                    double currencyValue = adValue.getValueMicros() / 1000000.00;
                    onAdSdkRevenue(mNetworkName,currencyValue);
                    AdmobMgr.Revenue(CallBackStatus.CALL_Revenue, mType, adValue, ad.getAdUnitId(), mNetworkName, ad.getResponseInfo(), mPlaceId);
                    }
            }
        };
    }

    /**
     * Starts one load when there is room. For a single slot this happens on every call, and for a
     * cache only while it holds fewer than Requests ads, e.g. Requests 3 with 3 cached ads starts
     * nothing.
     */
    private void createRewardedAd() {
        if (mParamAd.Requests == 1)
            createReward();
        else if(mCacheAd != null && mCacheAd.size() < mParamAd.Requests){
            createReward();
        }
    }

    /**
     * Calls onLoad and then onLoadBefore on the base class before each SDK request, with a fresh
     * AdRequest every time.
     */
    private void createReward(){
        onLoad();
        onLoadBefore();
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, getAdUnitId(), adRequest, mRewardedAdLoadCallback);
    }

    private RewardedAd GetRewardAd() {
        if(AdmobMgr.getInstance().getIsPreload(this)){
            // pollAd takes an ad from the preloader buffer and returns null once the buffer is
            // exhausted; the network name is set only when an ad came back.
            RewardedAd ad = RewardedAdPreloader.pollAd(getAdUnitId());
            if (ad != null)
                setNetworkName(ad);
            return ad;
        }
        else if (mParamAd.Requests == 1)
            return mRewardedAd;
        else if (mCacheAd != null && mCacheAd.size() > 0) {
            // The head is returned but not removed. reset() removes it after the show ends. Its
            // network name replaces the last loaded ad's.
            RewardedAd ad = (RewardedAd) mCacheAd.get(0);
            setNetworkName(ad);
            return ad;
        }
        return null;
    }

    /**
     * Attaches the shared content and paid-event callbacks to the chosen ad. It runs on the main
     * thread just before show, so they are in place when the SDK starts reporting.
     */
    private void onRewardedAdCallBack() {
        RewardedAd ad = mRewardedAd;
        if (ad == null)
            return;
        if (mFullScreenContentCallback != null)
            ad.setFullScreenContentCallback(mFullScreenContentCallback);
        if (mOnPaidEventListener != null)
            ad.setOnPaidEventListener(mOnPaidEventListener);
    }

    @Override
    protected void reset() {
        // Removes the ad just used from the cache, clears the slot and sets mIsLoading; outside
        // preload mode it then requests a replacement through loadAd.
        if (mCacheAd != null)
            mCacheAd.remove(mRewardedAd);
        mRewardedAd = null;
        mIsLoading = true;
        if(!AdmobMgr.getInstance().getIsPreload(this)){
            loadAd();
        }
    }

    @Override
    public void loadAd() {
        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " loadAd()=>Start");
        createRewardedAd();
    }

    @Override
    public void showAd(String placeId) {
        try {
            // With AutoInit 2, a request on an idle or closed unit asks for initialization if it
            // has not run. When no ad is ready, it also schedules a CloseTip message 15000 ms
            // later.
            if ((mAdStatus == AdsStatus.Ad_None || mAdStatus == AdsStatus.Ad_Close) && AutoInit == 2) {
                if (!mIsInit)
                    AdmobMgr.getInstance().sendMessageDelayed(mMapKey, "Init", mType, 0);
                if (!isReady()) {
                    AdmobMgr.getInstance().sendMessageDelayed(mMapKey, "CloseTip", mType, 15000);
                }
            }
            // Marked Ad_Ready before readiness is checked, so onAdLoaded and OnAdShowFailed can
            // see a pending request.
            mAdStatus = AdsStatus.Ad_Ready;
            mPlaceId = placeId;
            onAdShow();
            if (isReady() && mActivity != null) {
                if (AutoInit == 2) {
                    // An ad that is ready cancels any CloseTip scheduled by an earlier pending
                    // request.
                    AdmobMgr.getInstance().removeMessages("CloseTip", mType);
                }
                onAdShowReady();
                mRewardedAd = GetRewardAd();
                mShowAd = mRewardedAd;
                // Status moves to Ad_Show before the posted show runs, so a load arriving in
                // between does not start a second show from onAdLoaded.
                mAdStatus = AdsStatus.Ad_Show;
                GameEntry.Handler().postMain(() -> {
                    onRewardedAdCallBack();
                    // Checked again inside the posted task because mRewardedAd can change before
                    // the main thread runs it.
                    if (mRewardedAd != null) {
                        mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onUserEarnedReward: ", mNetworkName);
                                mIsRewardedVideoComplete = true;
                                onAdSdkRewarded(mNetworkName);
                            }
                        });
                    } else {
                        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " showAd: The rewarded ad wasn't ready yet.");
                        showAdFailed();
                    }
                });
            } else {
                // Without AutoInit 2 an unready ad fails at once; with it nothing is reported here
                // and the request stays pending as Ad_Ready.
                if (AutoInit != 2) {
                    NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " showAd: The rewarded ad wasn't ready yet.");
                    showAdFailed();
                }
            }
        } catch (Exception ex) {
            // Any exception during the show attempt is logged and reported as CALL_FAILED.
            NFDebug.LogE("nf_admob",ex);
            showAdFailed();
        }
    }

    @Override
    public boolean isReady(int type, String placeId) {
        // Calls onInitLoad first, then answers by mode: preloader availability, a non-empty cache,
        // or a filled single slot when there is no cache at all.
        onInitLoad();
        if(AdmobMgr.getInstance().getIsPreload(this)){
            return RewardedAdPreloader.isAdAvailable(getAdUnitId());
        }
        else  if (mCacheAd != null && !mCacheAd.isEmpty()) {
            return true;
        }
        else if (mCacheAd == null && mRewardedAd != null) {
            return true;
        }
        return false;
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
    }

    private void showAdFailed() {
        // Sends CALL_FAILED for the current place id with the same final true flag used by the
        // cancel and success results.
        AdmobMgr.AddListener(CallBackStatus.CALL_FAILED, mType, mPlaceId, "", true);
    }

    @Override
    protected void OnAdShowFailed() {
        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " OnAdShowFailed()=> failed.");
        // Reports CALL_FAILED only while a request is still pending as Ad_Ready; a unit that is
        // showing or idle reports nothing here before the base handling runs.
        if (mAdStatus == AdsStatus.Ad_Ready) {
            showAdFailed();
        }
        super.OnAdShowFailed();
    }

    /**
     * Starts the SDK preloader for this ad unit with a buffer of getPreloadCount() ads. Its
     * callbacks only log, so readiness and shows depend on isAdAvailable and pollAd.
     */
    private void initPreload() {
        PreloadCallbackV2 preloadCallback =
                new PreloadCallbackV2() {
                    @Override
                    public void onAdPreloaded(@NonNull String preloadId, @NonNull ResponseInfo responseInfo) {
                        // This is called any time a new preloaded ad becomes available.
                        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdPreloaded: preloadId \uFF1A", preloadId,", responseInfo:",NFDebug.LogStr(responseInfo));
                    }

                    @Override
                    public void onAdsExhausted(@NonNull String preloadId) {
                        // This is called when all the preloaded ads have been consumed and
                        // calls to RewardedAdPreloader.pollAd will return null.
                        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdsExhausted: preloadId \uFF1A", preloadId);
                    }

                    @Override
                    public void onAdFailedToPreload(@NonNull String preloadId, @NonNull AdError adError) {
                        // This is called whenever any ad fails to load.
                        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdFailedToPreload: preloadId\uFF1A", preloadId,", adError:",adError.getMessage());
                    }
                };
        PreloadConfiguration configuration =
                new PreloadConfiguration.Builder(getAdUnitId()).setBufferSize(getPreloadCount()).build();
        RewardedAdPreloader.start(getAdUnitId(), configuration,preloadCallback);
    }
}
