/*
 * Shows a TradPlus banner in a container added over the activity's content. initAd creates the
 * TPBanner, registers a listener that reports analytics, inflates an orientation-specific layout
 * on the UI thread to find adContainer, then starts loading. mAdStatus goes to 1 when a show is
 * requested, 2 once the banner is attached and 3 after closeAd; onAdLoaded calls showAd("") while
 * the status is still 1, so a request made before loading finishes is honoured, and a close in
 * between stops that.
 */
package com.nf.tradplus;

import android.app.Activity;
import android.content.res.Configuration;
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
import com.tradplus.ads.open.banner.TPBanner;

public class AdBanner extends AdInterface{
	
	/**
	 * Created with auto-destroy off, so it stays usable until onDestroy.
	 */
	TPBanner tpBanner;
	/**
	 * Null until the UI-thread runnable in initAd has run, and stays null if the orientation is
	 * neither landscape nor portrait.
	 */
	ViewGroup adContainer;
	
	public AdBanner(Activity activity, String unitId,int type) {
		super(activity, unitId, type);
	}

    @Override
    public void initAd() {
		// Guards against double init; the flag is reset when there is no activity so a later call
		// can retry.
		if(mIsInit)
			return;
		mIsInit = true;

		if (mActivity == null) {
			mIsInit = false;
			return;
		}
		
		tpBanner = new TPBanner(mActivity);
		tpBanner.setAutoDestroy(false);
        tpBanner.setAdListener(new BannerAdListener() {

			@Override
			public void onAdImpression(TPAdInfo tpAdInfo) {
				NFDebug.LogD("NFTradPlus AdBanner onAdImpression: "+tpAdInfo.adSourceName+"展示了");
				NFAnalytics.AnalyticsTp_b("ad_sdk_impression", mPlaceId);
				NFTradPlus.HPAnalytics("banner_show", tpAdInfo);
			}

			@Override
			public void onAdLoaded(TPAdInfo tpAdInfo) {
				NFAnalytics.AnalyticsTp_b("ad_sdk_load_success", "success");
				NFDebug.LogD("NFTradPlus AdBanner onAdLoaded: "+tpAdInfo.adSourceName+"加载成功");
				mIsLoaded = true;
				NFTradPlus.AddListener(10, mType, mPlaceId, tpAdInfo.ecpm);
				// Status 1 means showAd was called before the banner had loaded.
				if (mAdStatus == 1) {
					showAd("");
				}
			}

			@Override
			public void onAdLoadFailed(TPAdError tpAdError) {
				NFDebug.LogD("NFTradPlus AdBanner onAdLoadFailed: 加载失败，code :"+ tpAdError.getErrorCode() + ", msg : " + tpAdError.getErrorMsg());
				NFAnalytics.AnalyticsTp_b("ad_sdk_load_fail", "fail", tpAdError.getErrorCode());
			}

			@Override
			public void onAdClicked(TPAdInfo tpAdInfo) {
				NFDebug.LogD("NFTradPlus AdBanner onAdClicked: "+tpAdInfo.adSourceName+"被点击了");
				NFAnalytics.AnalyticsTp_b("ad_sdk_clicked", mPlaceId);
				NFTradPlus.HPAnalytics("banner_tap", tpAdInfo);
			}

			@Override
			public void onAdClosed(TPAdInfo tpAdInfo) {
				NFDebug.LogD("NFTradPlus AdBanner onAdClosed: "+tpAdInfo.adSourceName+"广告关闭");
				NFAnalytics.AnalyticsTp_b("ad_sdk_close", mPlaceId);
			}

		});
        
        // View work must run on the UI thread; since it is posted, loading can start before
        // adContainer is set, and showAd skips attaching while it is null.
        mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		        params.gravity = Gravity.CENTER_HORIZONTAL;
		        LayoutInflater lf = LayoutInflater.from(mActivity);
		        View view = null;
				// ORIENTATION_UNDEFINED leaves view null, so no container is added.
				int ori = mActivity.getResources().getConfiguration().orientation; //获取屏幕方向
		        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
		        	view = lf.inflate(R.layout.tp_banner_landscape, null);
				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
					view = lf.inflate(R.layout.tp_banner, null);
		        }
		        
		        if (view != null) {
			        //add banner layout
			        mActivity.addContentView(view, params);
			        //get banner container
			        adContainer = mActivity.findViewById(R.id.tb_ad_banner);
				}
			}
		});
        
        loadAd();
    }

    @Override
    public void loadAd() {
		if (tpBanner != null) {
			tpBanner.loadAd(mUnitId);
		}
    }
    
    @Override
	public void showAd(final String placeId) {
		mAdStatus = 1;
		// placeId must be non-null; an empty one keeps the previous mPlaceId, as when onAdLoaded
		// passes "".
		if(!placeId.isEmpty())
			mPlaceId = placeId;
		// Falls back to the literal "null" so analytics always receives a label.
		if(NFString.IsNullOrEmpty(mPlaceId))
			mPlaceId = "null";
		NFAnalytics.AnalyticsTp_b("ad_request", mPlaceId);

		if (isReady(1)) {
			mAdStatus = 2;
			// Looks up the scene from the raw argument, not mPlaceId, so the empty string from
			// onAdLoaded gets its own lookup.
			String sceneId = TradPlusService.getInstance().GetSceneId(placeId);
			if (tpBanner != null && !NFString.IsNullOrEmpty(sceneId)) {
				tpBanner.entryAdScenario(sceneId);
			}

			if (mActivity != null && adContainer != null && tpBanner != null) {
				NFAnalytics.AnalyticsTp_b("ad_show", mPlaceId);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Removing first keeps addView from failing when the banner is already a
						// child of this container.
						adContainer.removeView(tpBanner);
						//show new banner
						adContainer.addView(tpBanner);
					}
				});
			}

			NFTradPlus.AddListener(8, mType, mPlaceId,"");
		}
	}
	
	@Override
	public boolean isReady(int type) {
		return mIsLoaded;
	}

	@Override
	public void closeAd() {
		// Detaching and close reporting only happen after a successful show (status 2).
		if (mAdStatus == 2) {
			if (mActivity != null && adContainer != null && tpBanner != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adContainer.removeView(tpBanner);
					}
				});
			}
			NFAnalytics.AnalyticsTp_b("ad_close", mPlaceId);
			NFTradPlus.AddListener(15, mType, mPlaceId,"");
		}
		// Set on every call, so a load finishing later no longer triggers the deferred show.
		mAdStatus = 3;
	}

	@Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Created with auto-destroy off, so the banner is released here with the activity.
        if (tpBanner != null) {
            tpBanner.onDestroy();
            tpBanner = null;
        }
    }

    @Override
    public void onResume() {

    }
}
