/*
 * Holds the shared state and lifecycle hooks for one ad slot of a numeric type. The public show,
 * load, close and readiness methods do nothing here or return false. SDK callback handlers in the
 * onAdSdk* family update the loaded and loading flags, mAdStatus, the cooldown and the per-user
 * counters in mUserAdEntity, and they send an analytics event for each step. Init and load are not
 * run directly: onInitLoad and tryLoadAd post "Init" and "Load" messages through the AdBase given
 * to setAdBase, keyed by mMapKey and mType, so setAdBase and SetMapKey must come first. When
 * AdManager's checkRemoteAd passes for mPlaceId, the cooldown and new-user gates are bypassed.
 */
package com.nf.ad.base;

import android.app.Activity;
import android.view.MenuItem;

import com.nf.ad.AdCallback;
import com.nf.ad.AdManager;
import com.nf.ad.AdsStatus;
import com.nf.ad.data.AdAnalytics;
import com.nf.ad.data.AdObject;
import com.nf.ad.data.AdParam;
import com.nf.ad.data.AdRemoteData;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.analytics.FBBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.room.db.ad.DBAdEntity;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdInterface {

    protected AdCallback mCallBack = null;
    protected String mPlaceId = "";
    protected String mCustomJson = null;

    /**
     * Delay in milliseconds that tryLoadAd uses when it is called with 0 (10 000 ms).
     */
    protected long mBaseRefreshTime = 10 * 1000;

    /**
     * 0 lets the no-argument onInitLoad schedule init; 2 makes a load failure also run
     * OnAdShowFailed; 2 or 3 enable the loading view.
     */
    public int AutoInit;
    public int mLoadingTiming;

    protected boolean mIsLoaded = false;
    protected boolean mIsLoading = false;

    protected AdsStatus mAdStatus = AdsStatus.Ad_None;

    public int mType;
    protected String mTypeName;

    protected Activity mActivity = null;
    public NFAdParamUnit mParamAd;
    public NFAdParamUnit mParamAd2;
    protected boolean mIsInit = false;
    /**
     * Raises the tryLoadAd backoff on each call; reset to 0 by a successful load and after more
     * than 10 attempts.
     */
    protected int mRetryAttempt = 0;
    /**
     * Set by onLoadBefore, then read and zeroed by the load success or failure handlers to measure
     * load duration; 0 means no measurement.
     */
    protected long mLoadTime;
    protected long mShowTime;

    /**
     * Start of the current cooldown in epoch milliseconds, set by updateCd; starts at 0.
     */
    protected long mCdStartTime;
    protected ArrayList<Object> mCacheAd = null;
    protected int mIdx = 1;
    protected String mMapKey;
    protected String mAdUnitId;

    protected String mNetworkName = "";
    protected AdRemoteData mAdRemoteData = null;

    protected List<String> mLoadedCache;

    protected DBAdEntity mUserAdEntity;

    /**
     * Set in onAdShowReady for types 3, 4, 7, 12 and 14; the impression handlers subtract it for
     * types 3, 4, 12 and 14 to get time to impression.
     */
    private long mImpressionTime;

    protected boolean isCdReady;

    /**
     * Static, so one instance that sees the new-user window expire clears it for every slot;
     * nothing here sets it back to true.
     */
    protected static boolean isNewUser = true;

    protected AdBase _adBase;

    public AdInterface() {
    }

    public AdInterface(Activity ac, NFAdParamUnit param, int type) {
        mActivity = ac;
        mParamAd = param;
        mType = type;
        mTypeName = AdManager.getAdTypeName(type);
    }

    protected AdBase getAdBase() {
        return _adBase;
    }

    protected void setAdBase(AdBase adBase) {
        _adBase = adBase;
    }

    public void OnReloadAd() {
    }

    public void onInitLoad() {
        onInitLoad(false);
    }

    /**
     * ignore forces scheduling even when AutoInit is nonzero; an already initialized slot skips
     * it. Init is posted through AdBase with zero delay.
     */
    public void onInitLoad(boolean ignore) {
        if (AutoInit == 0 || ignore) {

            if (mIsInit) {
                return;
            }

            getAdBase().sendMessageDelayed(mMapKey, "Init", mType, 0);
        }
    }

    public void setCallBack(AdCallback listener) {
        mCallBack = listener;
    }

    public boolean isReady(int type, String cpPlaceId) {
        return false;
    }

    public boolean isSetCallBack() {
        return mCallBack != null;
    }

    public boolean isReady2() {
        return false;
    }

    @Deprecated
    public void showAd(final String cpPlaceId, final int px, final int py) {
    }

    public void showAd(final String cpPlaceId) {
    }

    protected void showAd() {
    }

    /**
     * The custom JSON is kept so that a later onAdSdkRevenue can pass it to AdManager.adTrack.
     */
    public void showAd(AdParam adData){
        mCustomJson = adData.mCustomJson;
        showAd(adData.mCpPlaceId);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void loadAd() {
    }

    public void closeAd(final int type) {
    }

    public void closeAd() {
    }

    public void initAd() {
    }

    public void initAd(final Activity a, final String intentData) {

    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Default readiness check with type 1 and an empty place id.
     */
    public boolean isReady() {
        return isReady(1, "");
    }

    /**
     * Lazily created list of distinct ids, so getCacheCount counts each id once no matter how
     * often it is added.
     */
    protected void addCacheCount(String pId) {
        if (mLoadedCache == null) {
            mLoadedCache = new ArrayList<>();
        }
        if (!mLoadedCache.contains(pId)) {
            mLoadedCache.add(pId);
        }
    }

    protected void removeCacheCount(String pId) {
        if (mLoadedCache != null && mLoadedCache.contains(pId)) {
            mLoadedCache.remove(pId);
        }
    }

    protected int getCacheCount() {
        return mLoadedCache == null ? 0 : mLoadedCache.size();
    }

    public void CheckStatus() {
    }

    public boolean loadedAd(final int type) {
        return false;
    }

    protected void reset() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The user counts as new until more than FB_NEW_USER_INT seconds have passed since the first
     * open time. Example: a value of 86400 with the first open 90000 s ago returns false, and the
     * static flag keeps it false. A passing remote check returns false at once.
     */
    protected boolean checkNewUser() {
        if (GameEntry.AdManager().checkRemoteAd(mPlaceId)) {
            return false;
        }
        if (isNewUser) {
            double paraTime = FBBase.GetDouble(ParamValues.FB_NEW_USER_INT);
            long sTime = NFSetting.GetLong(ParamValues.S_First_Open_Time);
            long cTime = System.currentTimeMillis();
            if ((cTime - sTime) > paraTime * 1000) {
                isNewUser = false;
            }
        }
        return isNewUser;
    }

    /**
     * The remote-check bypass returns true without touching the cooldown. Example: cdTime 30 and
     * updateCd at t; a check at t+20 s gives false and one at t+31 s gives true.
     */
    protected boolean checkCd() {
        if (GameEntry.AdManager().checkRemoteAd(mPlaceId)) {
            return true;
        }
        // Once the cooldown passes, it stays ready until updateCd runs. cdTime is in seconds. With
        // no remote data it is 0, and mCdStartTime starts at 0, so the first check passes.
        if (!isCdReady) {
            long cTime = System.currentTimeMillis();
            double cdTime = getCdTime();
            if ((cTime - mCdStartTime) > cdTime * 1000) {
                isCdReady = true;
            }
        }
        return isCdReady;
    }

    /**
     * Runs on close and, for types 3 and 14, on impression failure, so the cooldown restarts after
     * each attempt to show.
     */
    protected void updateCd() {
        mCdStartTime = System.currentTimeMillis();
        isCdReady = false;
    }

    /**
     * Returns true while a show is in progress. A Show status 15 s or more past mShowTime (set by
     * onAdShowReady) counts as stale: it is reset to Ad_None and reported as not showing.
     */
    protected boolean checkShowEdStatus() {
        if (mAdStatus == AdsStatus.Ad_Show) {
            NFDebug.LogW(getAdBase().mTagName, NFDebug.LogAdType(mType), " can not show interstitial(showing)");
            long paraTime = 15 * 1000;
            if (NFTimes.DiffTimeMillis(mShowTime) >= paraTime) {
                mAdStatus = AdsStatus.Ad_None;
                return false;
            }
            return true;
        }
        return false;
    }

    public String PlaceId() {
        return mPlaceId;
    }

    public void SetIdx(int idx) {
        mIdx = idx;
    }

    public void SetMapKey(String key) {
        mMapKey = key;

    }

    protected void setUserAdEntity() {
        mUserAdEntity = GameEntry.Database().getUserAdEntity(mType);
    }

    @Deprecated
    protected void OnAdLoaded() {
        mIsLoaded = true;
        mRetryAttempt = 0;
        mIsLoading = false;

    }

    protected void onLoad() {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Load, "", "", "retry attempt:" + mRetryAttempt, -1, -1);
    }

	/**
	 * Records the load start for the duration that the load callbacks report, and pushes the user
	 * ad entity to the event tracker when one is set.
	 */
	protected void onLoadBefore() {
        mLoadTime = NFTimes.CurrentTimeMillis();
        if (mUserAdEntity != null) {
            GameEntry.Event().push(EventTrack.InmobTrackMgr, "LogEvent_Object", mUserAdEntity);
        }
    }

    @Deprecated
    protected void OnAdLoadFailed(){
        mIsLoading = false;
        if (AutoInit == 2) {
            OnAdShowFailed();
        }
    };

    @Deprecated
    protected void OnAdShowingBefore() {
        if (mType == 4 || mType == 12) {
            showLoadingView();
        }
    }

	/**
	 * Types 4 and 12 show the loading view; impression, impression failure or show failure hides
	 * it again.
	 */
	protected void onAdShow() {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Show, mPlaceId, "", "", -1, -1);
        if (mType == 4 || mType == 12) {
            showLoadingView();
        }
    }

    @Deprecated
    protected void OnAdShowing() {
        if (mType == 7 ||
                mType == 3 ||
                mType == 14 ||
                mType == 4
                || mType == 12) {
            GameEntry.ActivityMgr().setNotEnterBackground(true);
        }
    }

    /**
     * For full-screen types this sets the activity manager's not-enter-background flag; close or
     * impression failure clears it.
     */
    protected void onAdShowReady() {
        mShowTime = NFTimes.CurrentTimeMillis();
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Show_Ready, mPlaceId, "", "", -1, -1);
        if (mType == 7 || mType == 3 || mType == 14 ||
                mType == 4
                || mType == 12) {
            mImpressionTime = NFTimes.CurrentTimeMillis();
            GameEntry.ActivityMgr().setNotEnterBackground(true);
        }
    }

    protected void onAdShowReadyFailed() {
    }

    protected void onAdClose() {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Close, mPlaceId, "", "", -1, -1);
    }

    /**
     * setNoteImpressionNum runs before adTrack, so the impression count sent for types 3 and 4
     * already includes this impression; with no entity it is 0.
     */
    protected void onAdSdkRevenue(String network, double ltv) {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Revenue, mPlaceId, network, "", ltv, -1);
        setNoteRevenue(ltv);
        setNoteImpressionNum();
        if (mType == 4 || mType == 3) {
            int impressionNum = mUserAdEntity != null ? mUserAdEntity.mImpressionNum : 0;
            AdManager.adTrack(mType, mPlaceId, "impression", mCustomJson, ltv, impressionNum);
        }
    }

    /**
     * Only types 4 and 12 reset the status and hide the loading view.
     */
    protected void OnAdShowFailed() {
        if (mType == 4 || mType == 12) {
            mAdStatus = AdsStatus.Ad_None;
            hideLoadingView();
        }
    }

    /**
     * Load time is measured only for types other than 1 and 2 and when onLoadBefore set a start.
     * Example: a start at 1000 ms and success at 3500 ms report 2500; otherwise -1.
     */
    protected void onAdSdkLoaded(String network) {
        mIsLoaded = true;
        mRetryAttempt = 0;
        mIsLoading = false;
        long time = -1;
        if (mType != 2 && mType != 1 && mLoadTime != 0) {
            time = NFTimes.CurrentTimeMillis() - mLoadTime;
            mLoadTime = 0;
        }
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Load_Success, "", network, "", -1, time);
    }

    /**
     * mRetryAttempt is kept, so the next tryLoadAd waits longer. With AutoInit 2 the failure is
     * also treated as a show failure.
     */
    protected void onAdSdkLoadFailed(String errorCode, String message) {
        mIsLoading = false;
        long time = -1;
        if (mType != 2 && mType != 1 && mLoadTime != 0) {
            time = NFTimes.CurrentTimeMillis() - mLoadTime;
            mLoadTime = 0;
        }
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Load_Fail, "", "", errorCode, -1, time);
        if (AutoInit == 2) {
            OnAdShowFailed();
        }
    }

    protected void onAdSdkClick(String network) {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Clicked, mPlaceId, network, "", -1, -1);
        setNoteClick();
    }

    protected void onAdSdkRewarded(String network) {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Reward, mPlaceId, network, "", -1, -1);
    }

    @Deprecated
    protected void OnSdkImpression() {
        if (mType == 4 || mType == 12) {
            hideLoadingView();
        }
    }

    /**
     * Type 13 reports revenue through intShow but gets no time measurement. Types 4 and 12 report
     * through rvShow and hide the loading view.
     */
    protected void onAdSdkImpression(String network, double revenue) {
        long time = -1;
        if (mType == 4 || mType == 12 || mType == 3 || mType == 14) {
            time = NFTimes.CurrentTimeMillis() - mImpressionTime;
        }

        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Impression, mPlaceId, network, "", -1, time);

        if (mType == 4 || mType == 12) {
            hideLoadingView();
            GameEntry.RBI().rvShow(revenue);
        } else if (mType == 3 || mType == 13 || mType == 14) {
            GameEntry.RBI().intShow(revenue);
        }
    }

    /**
     * An impression failure is handled much like a close: types 3 and 14 restart the cooldown and
     * close the splash. Types 3, 4, 7, 12 and 14 clear the background flag and set Ad_Close.
     */
    protected void onSdkImpressionFailed(String network, String errorCode, String message) {
        long time = -1;
        if (mType == 4 || mType == 12 || mType == 3 || mType == 14) {
            time = NFTimes.CurrentTimeMillis() - mImpressionTime;
        }

        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Imp_Fail, mPlaceId, network, errorCode, -1, time);
        if (mType == 3 || mType == 14) {
            updateCd();
            GameEntry.ActivityMgr().closeSplash(1);
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            mAdStatus = AdsStatus.Ad_Close;
        } else if (mType == 4 || mType == 12) {
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            mAdStatus = AdsStatus.Ad_Close;
            hideLoadingView();
        } else if (mType == 7) {
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            mAdStatus = AdsStatus.Ad_Close;
        }
    }

    @Deprecated
    protected void OnSdkImpressionFailed() {
        if (mType == 3 || mType == 14) {
            GameEntry.ActivityMgr().closeSplash(1);
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            mAdStatus = AdsStatus.Ad_Close;
        } else if (mType == 4 || mType == 12) {
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            mAdStatus = AdsStatus.Ad_Close;
            hideLoadingView();
        }
    }

    /**
     * Deprecated close path; unlike onAdSdkClose it does not restart the cooldown or record a
     * completion, and it leaves type 7's status unchanged.
     */
    protected void OnSdkClose() {
        if (mType == 7 || mType == 3 || mType == 14 || mType == 4 || mType == 12) {
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            if (mType == 3 || mType == 14 || mType == 4 || mType == 12) {
                if (mType == 3 || mType == 14) {
                    GameEntry.ActivityMgr().closeSplash(1);
                }
                mAdStatus = AdsStatus.Ad_Close;
                GameEntry.AdManager().noteAdData(mType, mPlaceId);
                GameEntry.RBI().adClose();
            }
        }
    }

    /**
     * For types 3, 4, 7, 12 and 14 this restarts the cooldown, sets Ad_Close and saves the entity
     * through setNoteClose. Types other than 7 also note ad data and report adClose, and types 3
     * and 14 close the splash.
     */
    protected void onAdSdkClose(String network, boolean rewarded) {
        AdAnalytics.Analytics(mTypeName, ParamValues.D_Ad_Sdk_Close, mPlaceId, network, "", -1, -1);

        if (mType == 7 || mType == 3 || mType == 14 || mType == 4 || mType == 12) {
            updateCd();
            GameEntry.ActivityMgr().setNotEnterBackground(false);
            if (mType == 3 || mType == 14 || mType == 4 || mType == 12) {
                if (mType == 3 || mType == 14) {
                    GameEntry.ActivityMgr().closeSplash(1);
                }
                GameEntry.AdManager().noteAdData(mType, mPlaceId);
                GameEntry.RBI().adClose();
            }
            mAdStatus = AdsStatus.Ad_Close;
            setNoteClose();
        }
    }

    protected void onAdSdkClose(String network) {
        onAdSdkClose(network, false);
    }

    /**
     * Cooldown in seconds from remote data, or 0 so that checkCd never blocks.
     */
    protected double getCdTime() {
        if (getAdRemoteData() != null) {
            return getAdRemoteData().mcdTime;
        }
        return 0;
    }

    /**
     * Falls back to 2 when no remote data is available.
     */
    protected int getPreloadCount() {
        if (getAdRemoteData() != null) {
            return getAdRemoteData().mPreload;
        }
        return 2;
    }

    /**
     * Does nothing while a load is pending; mIsLoading stays true until a load callback clears it.
     * refreshTime -1 means an immediate load with no backoff, and 0 means mBaseRefreshTime.
     * Example: 0 with mRetryAttempt 3 and no config gives 8000 + 10000 = 18000 ms.
     */
    protected void tryLoadAd(long refreshTime) {
        if (mIsLoading) return;
        try {
            long originalRefreshTime = refreshTime;
            if (refreshTime == -1) {
                refreshTime = 0;
            } else if (refreshTime == 0) {
                refreshTime = mBaseRefreshTime;
            }

            long exponentialBackoffMs = 0;
            if (originalRefreshTime != -1) {
                // backoff doubles per retry, capped at 2^6 seconds
                exponentialBackoffMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, mRetryAttempt)));

                long successRefreshTime = refreshTime;
                // A nonzero config RefreshTime, in seconds, replaces the refresh part. Example:
                // RefreshTime 30 at attempt 1 gives 2000 + 30000 = 32000 ms.
                AdObject adObject = GameEntry.AdManager().getAdObjectByIdx(mType, mIdx);
                if (adObject != null && adObject.mAdConfigData != null) {
                    if (adObject.mAdConfigData.RefreshTime != 0) {
                        successRefreshTime = adObject.mAdConfigData.RefreshTime * 1000L;
                    }
                }
                exponentialBackoffMs += successRefreshTime;

            }

            // The counter also grows for -1 calls; the eleventh attempt without a success resets
            // it and schedules nothing.
            mRetryAttempt++;
            if (mRetryAttempt > 10) {
                NFDebug.LogW(getAdBase().mTagName, NFDebug.LogAdType(mType), " TryLoadAd()=>Don't reload if it exceeds 10 times.");
                mRetryAttempt = 0;
                return;
            }
            mIsLoading = true;
            NFDebug.LogW(getAdBase().mTagName, NFDebug.LogAdType(mType), " TryLoadAd, refreshTime : ", NFDebug.LogStr(exponentialBackoffMs), ", mRetryAttempt : ", NFDebug.LogStr(mRetryAttempt));
            if(getAdBase() != null) {
                getAdBase().sendMessageDelayed(mMapKey, "Load", mType, exponentialBackoffMs);
            }
        } catch (Exception e) {
            NFDebug.LogE(getAdBase().mTagName, "TryLoadAd()=> " + e.getMessage());
        }
    }

    /**
     * Only AutoInit 2 or 3 drives the shared loading view.
     */
    public void showLoadingView() {
        if (AutoInit == 2 || AutoInit == 3) {
            GameEntry.ActivityMgr().showLoadingView();
        }
    }

    public void hideLoadingView() {
        if (AutoInit == 2 || AutoInit == 3) {
            GameEntry.ActivityMgr().hideLoadingView();
        }
    }

    public String getParamValueId() {
        return mParamAd.Value;
    }

    /**
     * Lazily falls back to the parameter value. setAdUnitId ignores null or empty input, so the id
     * cannot be cleared that way.
     */
    public String getAdUnitId() {
        if (NFString.IsNullOrEmpty(mAdUnitId)) {
            mAdUnitId = mParamAd.Value;
        }
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        if (!NFString.IsNullOrEmpty(adUnitId)) {
            mAdUnitId = adUnitId;
        }
    }

    public AdsStatus getAdStatus() {
        return mAdStatus;
    }

    public void setAdStatus(AdsStatus status) {
        mAdStatus = status;
    }

    protected void setNoteRevenue(double ltv) {
        if (mUserAdEntity != null) {
            mUserAdEntity.lastRevenue = ltv;
            mUserAdEntity.totalRevenue += ltv;
            // Accumulation covers the first five revenues, then stops for the rest of the
            // entity's life.
            if (mUserAdEntity.total5Revenue_num < 5) {
                mUserAdEntity.total5Revenue += ltv;
                mUserAdEntity.total5Revenue_num++;
            }
        }
    }

    protected void setNoteImpressionNum() {
        if (mUserAdEntity != null) {
            mUserAdEntity.mImpressionNum++;
            mUserAdEntity.mSessionImpressionNum++;
        }
    }

    protected void setNoteClick() {
        if (mUserAdEntity != null) {
            mUserAdEntity.mSessionClickNum++;
            mUserAdEntity.mClickNum++;
        }
    }

    /**
     * Only this close path writes the entity to the database here, so in-memory revenue,
     * impression and click counts are saved along with it.
     */
    protected void setNoteClose(){
        if(mUserAdEntity != null){
            mUserAdEntity.mVideoCompleteNum++;
            GameEntry.Database().updateUserAdEntity(mUserAdEntity);
        }
    }


    /**
     * After init, incoming data is ignored. Before init, the first object is stored as is, and
     * later calls copy only preload and cooldown into it.
     */
    public void setAdRemoteData(AdRemoteData data) {
        if (!mIsInit) {
            if (mAdRemoteData == null) {
                mAdRemoteData = data;
            } else {
                mAdRemoteData.mPreload = data.mPreload;
                mAdRemoteData.mcdTime = data.mcdTime;
            }
        }
    }

    /**
     * When no data is held, this asks AdManager to parse platform data with null and then returns
     * the field as it stands, which may still be null.
     */
    public AdRemoteData getAdRemoteData() {
        if (mAdRemoteData == null) {
            GameEntry.AdManager().paraAdMediatedPlatformData(null);
        }
        return mAdRemoteData;
    }

    public String getPlaceId() {
        return mPlaceId;
    }
}
