/*
 * Manages the TradPlus ads as a singleton AdBase. initActivity stores the activity, optionally
 * loads a properties file for scene IDs, and creates one ad object per configured unit ID in the
 * static mAdMap. initSdk then starts the SDK on a pool thread and posts delayed messages so that a
 * main-thread handler initialises each ad type. showAd, closeAd, checkAD and onLoadAD look the ad
 * up by its numeric type and delegate to it. onDestroy releases all of them.
 */
package com.nf.tradplus;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nf.ad.AdBase;
import com.nf.ad.AdInfo;
import com.nf.ad.AdInterface;
import com.nf.ad.AdListener;
import com.nf.notification.NFNotification;
import com.nf.pool.NFThreadPool;
import com.nf.util.FilesUtil;
import com.nf.util.NFDebug;
import com.nf.util.NFString;
import com.tradplus.ads.mobileads.util.SegmentUtils;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.HashMap;
import java.util.Map;

public class TradPlusService extends AdBase
{
    private static TradPlusService instance;

    private Activity mActivity = null;
    protected boolean mIsReadConfigFile = false;
    protected String mConfigFileName;
    /**
     * Reported by canShowInterstitial; within this class only the Interstitial_Show message sets
     * it, and it sets it back to true.
     */
    protected boolean mIsShowInterstitial = true;

    /**
     * Message codes for the timed per-type initialisation that initSubSdK schedules.
     */
    final int Init_Banner_Bottom = 9100;
    final int Init_Banner_Native = 9200;
    final int Init_Interstitial = 9300;
    final int Init_RewardDelay = 9400;

    /**
     * Public codes handled by the same handler: Interstitial_AdStatus resets the interstitial's
     * status to 0, and Interstitial_Show turns mIsShowInterstitial back on.
     */
    public static final int Interstitial_AdStatus = 9310;
    public static final int Interstitial_Show = 9320;

    // Ad objects keyed by their ad type as a string
    public static Map<String, AdInterface> mAdMap = new HashMap<>();
    /**
     * Bound to the main looper, so each initAd it triggers runs on the UI thread even though
     * initSdk works on a pool thread.
     */
    protected Handler mInitSdkHandler;

    public static void SetAdListener(AdListener listener)
    {
        NFTradPlus.SetAdListener(listener);
    }

    private TradPlusService()
    {
        mInitSdkHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case Init_Banner_Bottom:
                        initAdByType(2);
                        break;
                    case Init_Banner_Native:
                        initAdByType(8);
                        break;
                    case Init_Interstitial:
                        initAdByType(3);
                        break;
                    case Interstitial_AdStatus:
                        AdInterface interstitialAd = getAdObj(3);
                        if (interstitialAd != null)
                        {
                            interstitialAd.setAdStatus(0);
                        }
                        break;
                    case Interstitial_Show:
                        mIsShowInterstitial = true;
                        break;
                    case Init_RewardDelay:
                        initAdByType(4);
                        break;
                }
            }
        };
    }

    /**
     * Creates the single service on first use and registers it as its own AdBase delegate before
     * returning it.
     */
    public static TradPlusService getInstance()
    {
        if (instance == null)
        {
            instance = new TradPlusService();
            instance.setDelegate(instance);
        }
        return instance;
    }

    @Override
    public void initAtApplication(Application application)
    {
        super.initAtApplication(application);
    }

    @Override
    public void initActivity(Activity activity)
    {
        initActivity(activity, "", true);
    }

    /**
     * configFileName must not be null. An empty name keeps scene IDs coming from NFTradPlus; a
     * non-empty one loads that properties file and switches GetSceneId to read from it. Unit IDs
     * must already be set, because initNewObj reads them here. With isInitSdk false, the ad
     * objects are created but initSdk is left to the caller.
     */
    public void initActivity(Activity activity, String configFileName, boolean isInitSdk)
    {
        this.mActivity = activity;
        if (!configFileName.isEmpty())
        {
            mIsReadConfigFile = true;
            mConfigFileName = configFileName;
            
            FilesUtil.initProperties(mActivity, configFileName);
        }
        initNewObj();
        if (isInitSdk)
        {
            initSdk();
        }
    }

    /**
     * Stores one ad object per non-empty unit ID under its type number as a string: "4" reward,
     * "2" banner, "3" interstitial, "7" splash, "8" native banner. A repeated call puts new
     * objects under the same keys.
     */
    private void initNewObj()
    {

        if (!NFString.IsNullOrEmpty(NFTradPlus.Reward_UnitId))
        {
            AdReward ad = new AdReward(mActivity, NFTradPlus.Reward_UnitId);
            mAdMap.put("4", ad);
        }

        if (!NFString.IsNullOrEmpty(NFTradPlus.Banner_UnitId))
        {
            AdBanner ad = new AdBanner(mActivity, NFTradPlus.Banner_UnitId, 2);
            mAdMap.put("2", ad);
        }

        if (!NFString.IsNullOrEmpty(NFTradPlus.Interstitial_UnitId))
        {
            AdInterstitial ad = new AdInterstitial(mActivity, NFTradPlus.Interstitial_UnitId);
            mAdMap.put("3", ad);
        }

        if (!NFString.IsNullOrEmpty(NFTradPlus.Splash_UnitId))
        {
            AdSplash ad = new AdSplash(mActivity, NFTradPlus.Splash_UnitId);
            mAdMap.put("7", ad);
        }

        if (!NFString.IsNullOrEmpty(NFTradPlus.NativeBanner_UnitId))
        {
            AdNativeBanner ad = new AdNativeBanner(mActivity, NFTradPlus.NativeBanner_UnitId, 8);
            mAdMap.put("8", ad);
        }
    }

    /**
     * Drops the message if there is no handler; delayMillis is in milliseconds.
     */
    public void sendEmptyMessageDelayed(int msg, long delayMillis)
    {
        if (mInitSdkHandler != null)
        {
            mInitSdkHandler.sendEmptyMessageDelayed(msg, delayMillis);
        }
    }

    public void initSdk()
    {
        // Runs off the main thread. It asks NFNotification for an advertising ID and, if one comes
        // back, sets it as user_id in TradPlus's custom segment map before initialising the SDK.
        // NFTradPlus.AppId must be set before this runs.
        NFThreadPool.Submit("TradPlus", new Runnable()
        {
            @Override
            public void run()
            {
                String gaid = NFNotification.PushGetString("Adjust_Get_Event", "GetAdId");
                if (!NFString.IsNullOrEmpty(gaid))
                {
                    HashMap<String, String> customMap = new HashMap<>();
                    customMap.put("user_id", gaid);
                    SegmentUtils.initCustomMap(customMap);
                    NFDebug.LogI("TP UserId is set!");
                }

                TradPlusSdk.initSdk(mActivity, NFTradPlus.AppId);
                TradPlusSdk.setDebugMode(false);
                // Loading is scheduled only after the SDK init call has returned on the pool
                // thread.
                initSubSdK();
            }
        }, "initSdk");
    }

    /**
     * Only types with an ad object get a message, each after its own delay. With the defaults:
     * native banner at 0 ms, reward at 5000 ms, interstitial at 8000 ms, bottom banner at 10000
     * ms. Splash (type 7) is not scheduled here. In manual-load mode nothing is posted, and
     * onLoadAD does the initialisation.
     */
    private void initSubSdK()
    {
        if (!NFTradPlus.IsManualLoad)
        {
            if (getAdObj(2) != null)
            {
                sendEmptyMessageDelayed(Init_Banner_Bottom, NFTradPlus.BannerDelay);
            }

            if (getAdObj(8) != null)
            {
                sendEmptyMessageDelayed(Init_Banner_Native, NFTradPlus.NativeBannerDelay);
            }
            if (getAdObj(3) != null)
            {
                sendEmptyMessageDelayed(Init_Interstitial, NFTradPlus.InterstitialDelay);
            }
            if (getAdObj(4) != null)
            {
                sendEmptyMessageDelayed(Init_RewardDelay, NFTradPlus.RewardDelay);
            }
        }
    }

    private AdInterface getAdObj(int type)
    {
        // The type becomes its decimal string key, so 8 becomes "8"; a type with no entry yields
        // null.
        String adTypeStr = type + "";
        return mAdMap.containsKey(adTypeStr) ? mAdMap.get(adTypeStr) : null;
    }

    private void initAdByType(int type)
    {
        AdInterface ad = getAdObj(type);

        if (ad != null)
        {
            ad.initAd();
        }
    }

    @Override
    public void showAd(final int type, final String cpPlaceId)
    {
        AdInterface ad = getAdObj(type);
        if (ad != null)
        {
            ad.showAd(cpPlaceId);
            // Showing the bottom banner also reloads the native banner while
            // IsResetNativeBannerAdStatus is true.
            if (type == 2)
            {
                if (NFTradPlus.IsResetNativeBannerAdStatus)
                {
                    AdInterface adInterface = getAdObj(8);
                    if (adInterface != null)
                    {
                        adInterface.loadAd();
                    }
                }
            }
        }
        else
        {
            NFDebug.LogD("showAd Ad " + type + " obj is null");
        }
    }

    @Override
    public void closeAd(final int type)
    {
        AdInterface ad = getAdObj(type);
        if (ad != null)
        {
            ad.closeAd();
        }
        else
        {
            NFDebug.LogD("NFTradPlus closeAd Ad " + type + " obj is null");
        }
    }

    @Override
    public boolean checkAD(final int type, final String cpPlaceId)
    {
        // cpPlaceId is not used. Readiness comes from the ad's isReady called with the fixed
        // argument 2, and a missing object counts as not ready.
        AdInterface ad = getAdObj(type);
        if (ad != null)
        {
            return ad.isReady(2);
        }
        else
        {
            NFDebug.LogD("NFTradPlus closeAd Ad " + type + " obj is null");
        }

        return false;
    }

    @Override
    public void onLoadAD(final int type, final String cpPlaceId)
    {

        AdInterface ad = getAdObj(type);
        if (ad != null)
        {
            // In manual-load mode no timed initAd ran, so the ad is initialised before loading;
            // this happens again on every onLoadAD call.
            if (NFTradPlus.IsManualLoad)
            {
                initAdByType(type);
            }
            ad.loadAd();
        }
        else
        {
            NFDebug.LogD("NFTradPlus closeAd Ad " + type + " obj is null");
        }
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onDestroy()
    {
        // Destroys every ad, then empties the shared static map and AdInfo state. After this,
        // showAd finds no objects until initActivity runs again.
        for (Map.Entry<String, AdInterface> entry : mAdMap.entrySet())
        {
            AdInterface adInterface = entry.getValue();
            if (adInterface != null)
            {
                adInterface.onDestroy();
            }
        }
        mAdMap.clear();
        AdInfo.Clear();
    }

    private boolean cannotPlay()
    {
        boolean isCannotPlay = false;
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing())
            {
                isCannotPlay = true;
            }
        }
        else
        {
            if (mActivity == null || mActivity.isFinishing())
            {
                isCannotPlay = true;
            }
        }
        return isCannotPlay;
    }

    public boolean canShowInterstitial()
    {
        return mIsShowInterstitial;
    }

    public boolean isShowVideo()
    {
        return false;
    }

    /**
     * Reads the scene ID from the properties file named in initActivity when one was given.
     * Otherwise it asks NFTradPlus, which returns an empty string for unknown keys.
     */
    public String GetSceneId(String adtp)
    {
        if (mIsReadConfigFile)
        {
            return FilesUtil.GetProperties(mConfigFileName, adtp);
        }
        else
        {
            return NFTradPlus.GetSceneId(adtp);
        }
    }
}
