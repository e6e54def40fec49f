/*
 * Wraps a TradPlus rewarded video. initAd builds the TPReward and its listeners, loadAd requests
 * ads, and showAd plays one when ready or reports failure. The outcome reaches the game on close
 * through NFTradPlus.GetAdListener(): result 1 when onAdReward fired during that showing, and 4
 * otherwise. A per-source cache count is raised as each layer loads and lowered on close or on a
 * video error; it backs isReady for any act other than 1. initAd starts no load, so loadAd must be
 * called after it.
 */
package com.nf.tradplus;

import android.app.Activity;

import com.nf.ad.AdInterface;
import com.nf.analytics.NFAnalytics;
import com.nf.util.NFDebug;
import com.nf.util.NFString;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

public class AdReward extends AdInterface {
    private TPReward mTpReward = null;
    /**
     * onAdReward sets this and onAdClosed reads and clears it, so it covers exactly one showing.
     */
    private boolean mIsRewardedVideoComplete = false;

    public AdReward(Activity activity, String unitId) {
        super(activity, unitId);
        mType = 4;
    }

    @Override
    public void initAd() {
        if (mIsInit) return;
        mIsInit = true;
        // Clearing mIsInit lets initAd be retried once an activity exists.
        if (mActivity == null) {
            mIsInit = false;
            return;
        }

        try {
            mTpReward = new TPReward(mActivity, mUnitId, true);
            mTpReward.setAdListener(new RewardAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    NFDebug.LogD("NFTradPlus AdReward onAdLoaded: 广告加载成功");
                    NFAnalytics.AnalyticsTp_rv("ad_sdk_load_success", "success");
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {
                    NFDebug.LogD("NFTradPlus AdReward onAdClicked: 广告" + tpAdInfo.adSourceName + "被点击");
                    NFAnalytics.AnalyticsTp_rv("ad_sdk_clicked", mPlaceId);
                    NFTradPlus.HPAnalytics("video_tap", tpAdInfo);
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    // Clears the service's interstitial flag as soon as the video appears on
                    // screen.
                    TradPlusService.getInstance().mIsShowInterstitial = false;
                    NFDebug.LogD("NFTradPlus AdReward onAdImpression: 广告" + tpAdInfo.adSourceName + "展示");
                    NFAnalytics.AnalyticsTp_rv("ad_sdk_impression", mPlaceId);
                    NFTradPlus.AddListener(8, mType, mPlaceId, tpAdInfo.ecpm, false);
                }

                @Override
                public void onAdFailed(TPAdError tpAdError) {
                    NFDebug.LogD("NFTradPlus AdReward onAdFailed: ");
                    NFAnalytics.AnalyticsTp_rv("ad_sdk_load_fail", "fail", tpAdError.getErrorCode());
                }

                @Override
                public void onAdReward(TPAdInfo tpAdInfo) {
                    // 奖励回调：标记本次视频已看完，关闭时据此发放奖励
                    NFDebug.LogD("NFTradPlus AdReward onAdReward: " + "奖励项目：" + tpAdInfo.rewardName + " ， " + "奖励数量：" + tpAdInfo.rewardNumber);
                    mIsRewardedVideoComplete = true;
                    NFAnalytics.AnalyticsTp_rv("ad_sdk_reward", mPlaceId);
                }

                @Override
                public void onAdPlayAgainReward(TPAdInfo tpAdInfo) {
                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    //关闭此次广告展示
                    removeCacheCount(tpAdInfo.adSourceId);
                    NFDebug.LogD("NFTradPlus AdReward onAdClosed: 广告" + tpAdInfo.adSourceName + "被关闭；mLoadedCount=" + getCacheCount());
                    if (NFTradPlus.GetAdListener() != null) {
                        // Example: the player closes before onAdReward arrives, so the flag is
                        // still false and result 4 goes to both the game listener and AddListener.
                        // A finished video sends 1 instead.
                        int result = 4;
                        if (!mIsRewardedVideoComplete) {
                            NFTradPlus.GetAdListener().OnVideoAdReward(mType, 4, mPlaceId, mUnitId, "", "");
                        } else {
                            result = 1;
                            NFTradPlus.GetAdListener().OnVideoAdReward(mType, 1, mPlaceId, mUnitId, "", "");
                        }
                        NFTradPlus.AddListener(result, mType, mPlaceId, tpAdInfo.ecpm, true);
                    }

                    NFAnalytics.AnalyticsTp_rv("ad_sdk_close", mPlaceId);
                    // The flag is reset even when no listener is registered, so a reward never
                    // carries over into the next showing.
                    mIsRewardedVideoComplete = false;
                    NFTradPlus.HPAnalytics("video_show", tpAdInfo);
                    // Asks the service to handle Interstitial_Show one second after the video
                    // closes.
                    TradPlusService.getInstance().sendEmptyMessageDelayed(TradPlusService.Interstitial_Show, 1000);
                }

                @Override
                public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    //视频播放出错：移除该广告源的缓存计数并回调展示失败
                    try {
                        // Any Error thrown by these calls is swallowed so it cannot escape the SDK
                        // callback.
                        removeCacheCount(tpAdInfo.adSourceId);
                        // Failure is reported here with a false last argument, and then again
                        // through showAdFailed with true.
                        NFTradPlus.AddListener(2, mType, mPlaceId, null, false);
                        showAdFailed();
                        NFDebug.LogE("NFTradPlus AdReward onAdVideoError: " + tpAdError.getErrorCode() + ",ErrorMsg" + tpAdError.getErrorMsg() + ";mLoadedCount=" + getCacheCount());
                    } catch (Error e) {
                        ;
                    }

                }
            });

            // 监听每一层广告的加载状态，用于统计已缓存的广告数量
            mTpReward.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                @Override
                public void oneLayerLoaded(TPAdInfo adInfo) {
                    // Counts are keyed by ad source id, so onAdClosed and onAdVideoError can
                    // remove the matching entry.
                    addCacheCount(adInfo.adSourceId);
                    NFDebug.LogD("NFTradPlus AdReward oneLayerLoaded:  广告" + adInfo.adSourceName + " 加载成功 mLoadedCount=" + getCacheCount());
                }

                @Override
                public void onBiddingStart(TPAdInfo adInfo) {
                }

                @Override
                public void onBiddingEnd(TPAdInfo adInfo, TPAdError error) {
                }

                @Override
                public void onLoadAdStart(TPAdInfo adInfo) {
                }


                @Override
                public void onAdAllLoaded(boolean isSuccess) {
                    NFDebug.LogD("NFTradPlus AdReward onAdAllLoaded: 该广告位下所有广告加载结束，是否有广告加载成功 ：" + isSuccess);
                }

                @Override
                public void oneLayerLoadFailed(TPAdError errorInfo, TPAdInfo nextAdInfo) {
                    NFDebug.LogD("NFTradPlus AdReward oneLayerLoadFailed:  广告" + nextAdInfo.adSourceName + " 加载失败，code :: "
                            + errorInfo.getErrorCode() + " , Msg :: " + errorInfo.getErrorMsg());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd() {
        // Does nothing until initAd has created mTpReward, including when construction threw
        // inside initAd.
        if (mTpReward != null) {
            mTpReward.loadAd();
        }
    }

    @Override
    public void showAd(final String cpPlaceId) {
        try {

            // The place id is replaced even by an empty argument, and an empty or null id is
            // stored as the string "null".
            mPlaceId = cpPlaceId;
            if (NFString.IsNullOrEmpty(mPlaceId)) {
                mPlaceId = "null";
            }

            NFAnalytics.AnalyticsTp_rv("ad_request", mPlaceId);
            String sceneId = TradPlusService.getInstance().GetSceneId(cpPlaceId);
            if (mTpReward != null && !NFString.IsNullOrEmpty(sceneId)) {
                mTpReward.entryAdScenario(sceneId);
            }

            // Act 1 asks the SDK directly. When it is not ready, the caller gets result 2 through
            // showAdFailed at once, and any exception on this path (for example with no activity)
            // reports the same failure.
            if (isReady(1)) {
                NFAnalytics.AnalyticsTp_rv("ad_show", mPlaceId);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same sceneId goes to showAd even when it was empty and
                        // entryAdScenario was skipped.
                        mTpReward.showAd(mActivity, sceneId);
                    }
                });
            } else {
                showAdFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showAdFailed();
        }
    }

    @Override
    public boolean isReady(int act) {
        // Act 1 returns TPReward.isReady(), or false before initAd. Any other act returns true
        // when getCacheCount() is above zero.
        switch (act) {
            case 1:
                if (mTpReward != null) {
                    return mTpReward.isReady();
                }
                break;
            default:
                if (getCacheCount() > 0) return true;
                break;
        }

        return false;
    }

    /**
     * Sends result 2 to the game listener when one is registered, and always to AddListener with a
     * true last argument.
     */
    private void showAdFailed() {
        if (NFTradPlus.GetAdListener() != null) {
            NFTradPlus.GetAdListener().OnVideoAdReward(mType, 2, mPlaceId, mUnitId, "", "");
        }
        NFTradPlus.AddListener(2, mType, mPlaceId, null, true);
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
