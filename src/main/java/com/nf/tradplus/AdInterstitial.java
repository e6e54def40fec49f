/*
 * Shows TradPlus interstitials as ad type 3 and reports results to the registered listener and
 * analytics. initAd creates the TPInterstitial with two listeners: one for show events, one that
 * counts each loaded layer through addCacheCount, with removeCacheCount undoing it on close or
 * video error. showAd refuses while mAdStatus is 2, enters the scene, shows on the UI thread once
 * isReady(1) agrees, and sends every failure path through showFailed. After a close or a video
 * error a TradPlusService message is sent, delayed 1000 ms after a close and sent at once after an
 * error.
 */
package com.nf.tradplus;

import android.app.Activity;

import com.nf.ad.AdInterface;
import com.nf.analytics.NFAnalytics;
import com.nf.notification.NFNotification;
import com.nf.util.NFDebug;
import com.nf.util.NFString;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

public class AdInterstitial extends AdInterface{

	private TPInterstitial mTpInterstitial;

	public AdInterstitial(Activity activity,String unitId){
		super(activity, unitId);

		// interstitial ad type
		mType = 3;
	}

    @Override
    public void initAd() {
		if(mIsInit)
			return;
		mIsInit = true;

		// Init is marked done only when an activity exists, so a later call can retry.
		if (mActivity == null) {
			mIsInit = false;
			return;
		}

		mTpInterstitial = new TPInterstitial(mActivity, mUnitId, true);
		mTpInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(TPAdInfo tpAdInfo) {
				NFDebug.LogD("NFTradPlus AdInterstitial onAdLoaded: ");
				NFAnalytics.AnalyticsTp_int("ad_sdk_load_success", "success");
			}

			@Override
			public void onAdFailed(TPAdError tpAdError) {
				NFDebug.LogD("NFTradPlus AdInterstitial onAdFailed: ");
				NFAnalytics.AnalyticsTp_int("ad_sdk_load_fail", "fail", tpAdError.getErrorCode());
			}

			@Override
			public void onAdImpression(TPAdInfo tpAdInfo) {
				NFDebug.LogD("NFTradPlus AdInterstitial onAdImpression: 广告" + tpAdInfo.adSourceName + "展示");
				NFAnalytics.AnalyticsTp_int("ad_sdk_impression", mPlaceId);
				NFTradPlus.AddListener(8, 3, mPlaceId,tpAdInfo.ecpm,false);
			}

			@Override
			public void onAdClicked(TPAdInfo tpAdInfo) {
				NFDebug.LogD("NFTradPlus AdInterstitial onAdClicked: 广告" + tpAdInfo.adSourceName + "被点击");
				NFAnalytics.AnalyticsTp_int("ad_sdk_clicked", mPlaceId);
				NFTradPlus.HPAnalytics("interstitial_tap", tpAdInfo);
			}

			@Override
			public void onAdClosed(TPAdInfo tpAdInfo) {
				// Decrements the count for the source that was just shown, keeping getCacheCount
				// in step with what is still loaded.
				removeCacheCount(tpAdInfo.adSourceId);
				NFDebug.LogI("NFTradPlus AdInterstitial onAdClosed: 广告" + tpAdInfo.adSourceName + "被关闭;mLoadedCount=" + getCacheCount());
				if (NFTradPlus.GetAdListener() != null) {
					// Reports status 1 to the listener, unlike showFailed, which reports status 2.
					NFTradPlus.GetAdListener().OnVideoAdReward(mType, 1, mPlaceId, mUnitId, "", "it is not ready");
				}
				NFAnalytics.AnalyticsTp_int("ad_sdk_close", mPlaceId);
				NFTradPlus.AddListener(15, mType, mPlaceId,tpAdInfo.ecpm,true);

				// schedule a reload
				TradPlusService.getInstance().sendEmptyMessageDelayed(TradPlusService.Interstitial_AdStatus, 1000);
				NFTradPlus.HPAnalytics("interstitial_show", tpAdInfo);
			}

			@Override
			public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
				removeCacheCount(tpAdInfo.adSourceId);
				NFDebug.LogE("NFTradPlus AdInterstitial onAdVideoError: " + tpAdError.getErrorCode() + ",ErrorMsg" + tpAdError.getErrorMsg()
					+ ";mLoadedCount=" + getCacheCount());
				// A video error is reported as a failed show, so the caller gets the same status 2
				// as when the ad was not ready.
				showFailed();
				TradPlusService.getInstance().sendEmptyMessageDelayed(TradPlusService.Interstitial_AdStatus, 0);
			}
		});

		mTpInterstitial.setAllAdLoadListener(new LoadAdEveryLayerListener() {
			@Override
			public void onAdAllLoaded(boolean isSuccess) {
				NFDebug.LogD("NFTradPlus AdInterstitial onAdAllLoaded: 该广告位下所有广告加载结束，是否有广告加载成功 ：" + isSuccess);
			}

			@Override
			public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {

			}

			@Override
			public void oneLayerLoaded(TPAdInfo tpAdInfo) {
				// Each successful layer adds to the cache count that isReady consults for types
				// other than 1.
				addCacheCount(tpAdInfo.adSourceId);
				NFDebug.LogD("NFTradPlus AdInterstitial oneLayerLoaded: 广告" + tpAdInfo.adSourceName + " 加载成功;mLoadedCount=" + getCacheCount());
			}

			@Override
			public void onLoadAdStart(TPAdInfo tpAdInfo) {

			}

			@Override
			public void onBiddingStart(TPAdInfo tpAdInfo) {

			}

			@Override
			public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

			}
		});
        loadAd();
    }

    @Override
    public void loadAd() {
    	if (mTpInterstitial != null) {
    		mTpInterstitial.loadAd();
		}
    }

    @Override
    public void showAd(final String placeId) {
		try {
			// A second request while one is being shown fails at once instead of stacking.
			if(mAdStatus == 2) {
				showFailed();
				return;
			}
			// A null placeId throws here; the catch below logs it and reports showFailed.
			if(!placeId.isEmpty())
				mPlaceId = placeId;
			if(NFString.IsNullOrEmpty(mPlaceId))
				mPlaceId = "null";
			NFAnalytics.AnalyticsTp_int("ad_request" , mPlaceId);

			// The scene comes from the raw argument, so an empty placeId looks up its own scene
			// even though mPlaceId keeps its old value.
			final String sceneId = TradPlusService.getInstance().GetSceneId(placeId);
			if (mTpInterstitial != null && !NFString.IsNullOrEmpty(sceneId)) {
				mTpInterstitial.entryAdScenario(sceneId);
			}

			if (mActivity != null && isReady(1)) {
				mAdStatus = 2;
				NFAnalytics.AnalyticsTp_int("ad_show", mPlaceId);
				// The SDK show runs on the UI thread with the scene id captured above; status 2 is
				// set first so overlapping calls are rejected meanwhile.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTpInterstitial.showAd(mActivity,sceneId);
					}
				});
			} else {
				showFailed();
			}
		} catch (Exception ex) {
			NFDebug.LogE(ex.getMessage());
			NFNotification.Push("postCatchedException", "customize", ex.getMessage());
			showFailed();
		}
    }
    
    @Override
    public boolean isReady(int type ) {
		// Showing in progress is never ready; otherwise mAdStatus must be 0 and
		// TradPlusService.mIsShowInterstitial true. Type 1 asks the SDK directly, any other type
		// accepts a positive cache count: after two layers load and one closes, the count is 1 and
		// isReady(0) returns true.
		if(mAdStatus == 2)
			return false;
		if(mTpInterstitial != null && mAdStatus == 0 && TradPlusService.getInstance().mIsShowInterstitial){
			if(type == 1)
				return mTpInterstitial.isReady();
			if(getCacheCount()>0)
				return true;
		}

		return false;
	}
	/**
	 * Common failure path: listener status 2 plus AddListener code 2, used by showAd and
	 * onAdVideoError.
	 */
	private void showFailed(){
		if (NFTradPlus.GetAdListener() != null) {
			NFTradPlus.GetAdListener().OnVideoAdReward(mType, 2, mPlaceId, mUnitId, "", "it is not ready");
		}
		NFTradPlus.AddListener(2, mType, mPlaceId,"",true);
	}

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {

    }
}
