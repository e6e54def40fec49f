/*
 * Wraps a Google Mobile Ads rewarded interstitial unit for the shared ad base class and holds at
 * most one loaded ad at a time. initAd builds the callbacks once and posts a load to the main
 * thread. A successful load stores the ad and attaches the paid-event and content callbacks to it
 * right away. showAd shows the stored ad on the main thread and the reward listener flags
 * completion. Dismissal reports success or cancel, while dismissal, load failure and show failure
 * each clear the slot and call tryLoadAd(0).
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
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.admob.AdmobMgr;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

public class AdRewardInt extends AdInterface {
    /**
     * The single loaded ad; createRewardedAd skips loading while it is set, and every failure or
     * dismissal sets it back to null.
     */
    private RewardedInterstitialAd mRewardedInterstitialAd = null;
    /**
     * Set by the reward listener and read at dismissal to choose CALL_SUCCESS over CALL_CANCEL,
     * then cleared for the next show.
     */
    private boolean mIsRewardedVideoComplete = false;

    FullScreenContentCallback mFullScreenContentCallback;
    OnPaidEventListener mOnPaidEventListener;
    RewardedInterstitialAdLoadCallback mRewardedInterstitialAdLoadCallback;
    /**
     * One listener shared by every show; it is what sets the completion flag.
     */
    OnUserEarnedRewardListener mOnUserEarnedRewardListener;
    public AdRewardInt(Activity activity, NFAdParamUnit paramObject, int type) {
        super(activity, paramObject, type);
    }

    @Override
    public void initAd() {
        if (mIsInit)
            return;
        mIsInit = true;
        // mIsInit is rolled back when there is no activity, so initialization can be retried
        // later.
        if (mActivity == null) {
            mIsInit = false;
            return;
        }
        NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType)," init");
        InitCallback();
        createRewardedAd();
    }

    /**
     * Uses the loaded adapter's ad source name when present, else the mediation adapter class
     * name, and stores it in the shared mNetworkName.
     */
    private void setNetworkName(RewardedInterstitialAd ad){
        ResponseInfo responseInfo = ad.getResponseInfo();
        AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        if (adapterResponseInfo != null) {
            mNetworkName = adapterResponseInfo.getAdSourceName();
        } else {
            mNetworkName = responseInfo.getMediationAdapterClassName();
        }
    }

    private void InitCallback() {
        mRewardedInterstitialAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                setNetworkName(rewardedInterstitialAd);
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdLoaded: ",mNetworkName);
                onAdSdkLoaded(mNetworkName);
                mRewardedInterstitialAd = rewardedInterstitialAd;
                // Callbacks are bound at load time, so they are already attached to the ad before
                // any show.
                if (mOnPaidEventListener != null)
                    mRewardedInterstitialAd.setOnPaidEventListener(mOnPaidEventListener);
                onRewardedAdCallBack();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                String code = String.valueOf(loadAdError.getCode());
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdFailedToLoad: ",mNetworkName,"\uff0ccode :", code, ", msg : ", NFDebug.LogStr(loadAdError.getCode()));
                // Clearing the slot lets a later createRewardedAd call load again instead of
                // returning early.
                mRewardedInterstitialAd = null;
                onAdSdkLoadFailed(code,loadAdError.getMessage());
                tryLoadAd(0);
            }
        };

        mFullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdClicked");
                onAdSdkClick(mNetworkName);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdDismissedFullScreenContent: ", mNetworkName," ad was closed.");

                // CALL_SUCCESS only if onUserEarnedReward fired before the close, otherwise
                // CALL_CANCEL.
                if (!mIsRewardedVideoComplete)
                    AdmobMgr.AddListener(CallBackStatus.CALL_CANCEL, mType, mPlaceId, "", true);
                else
                    AdmobMgr.AddListener(CallBackStatus.CALL_SUCCESS, mType, mPlaceId, "", true);

                mIsRewardedVideoComplete = false;
                // Clearing the slot makes isReady false until the next load completes, and
                // createRewardedAd can run again.
                mRewardedInterstitialAd = null;
                onAdSdkClose(mNetworkName);
                tryLoadAd(0);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                String code = String.valueOf(adError.getCode());
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdFailedToShowFullScreenContent: code :",code, ", msg : ",adError.getMessage());
                onSdkImpressionFailed(mNetworkName,code,adError.getMessage());
                // A failed show drops the ad, reports CALL_FAILED and then calls tryLoadAd(0).
                mRewardedInterstitialAd = null;
                showAdFailed();
                tryLoadAd(0);
            }

            @Override
            public void onAdImpression() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdImpression: ",mNetworkName," ad displayed successfully.");
                onAdSdkImpression(mNetworkName,0);
                AdmobMgr.AddListener(CallBackStatus.CALL_AD_IMPRESSION, mType, mPlaceId, "", false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onAdShowedFullScreenContent: ",mNetworkName);
            }
        };

        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onPaidEvent: ",mNetworkName);
                // Revenue uses the mediation adapter class name from the response rather than
                // mNetworkName, and nothing is reported when the slot is already null.
                if (mRewardedInterstitialAd != null){
                    AdmobMgr.Revenue(CallBackStatus.CALL_Revenue, mType, adValue, mRewardedInterstitialAd.getAdUnitId(), mRewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName(), mRewardedInterstitialAd.getResponseInfo(), mPlaceId);
                }
            }
        };

        mOnUserEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                NFDebug.LogD("nf_admob",NFDebug.LogAdType(mType), " onUserEarnedReward: Advertisement finished playing, send reward.");
                mIsRewardedVideoComplete = true;
                onAdSdkRewarded(mNetworkName);
            }
        };
    }

    private void createRewardedAd() {
        // Returns early while an ad is held, so repeated loadAd calls never replace it; the SDK
        // load itself is posted to the main thread.
        if (mRewardedInterstitialAd != null)
            return;

        GameEntry.Handler().postMain(() ->
                RewardedInterstitialAd.load(mActivity, getAdUnitId(),
                        new AdRequest.Builder().build(),
                        mRewardedInterstitialAdLoadCallback)
        );
    }

    /**
     * Assumes the slot is non-null; its only caller is onAdLoaded, right after the slot is set.
     */
    private void onRewardedAdCallBack() {
        mRewardedInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
    }

    @Override
    public void loadAd() {
        createRewardedAd();
    }

    @Override
    public void showAd(String placeId) {
        try {
            mPlaceId = placeId;
            onAdShow();
            // An unready ad reports CALL_FAILED at once; no request is kept pending for a later
            // load.
            if (isReady() && mActivity != null) {
                onAdShowReady();
                GameEntry.Handler().postMain(() -> {
                    // Checked again on the main thread because the slot can be cleared before the
                    // posted task runs.
                    if (mRewardedInterstitialAd != null) {
                        mRewardedInterstitialAd.show(mActivity, mOnUserEarnedRewardListener);
                    } else {
                        NFDebug.LogD("nf_admob","AdIntReward showAd: The rewarded ad wasn't ready yet.");
                        showAdFailed();
                    }
                });
            } else {
                NFDebug.LogD("nf_admob","AdIntReward showAd: The rewarded ad wasn't ready yet.");
                showAdFailed();
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_admob",ex);
            showAdFailed();
        }
    }

    @Override
    public boolean isReady(int type, String placeId) {
        onInitLoad();
        // Ready only when an ad is held and mIsLoading is false; onInitLoad runs first on every
        // call.
        if (mRewardedInterstitialAd != null && !mIsLoading) {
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
        // Sends CALL_FAILED for the current place id, used by the unready, failed-show and
        // exception paths.
        AdmobMgr.AddListener(CallBackStatus.CALL_FAILED, mType, mPlaceId, "", true);
    }
}
