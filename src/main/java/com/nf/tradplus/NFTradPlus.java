/*
 * Holds the static settings for the TradPlus ad setup: app and unit IDs, per-type startup delays,
 * the manual-load flag, scene IDs and the shared AdListener. The setters must run before
 * InitActivity, because InitActivity hands off to the TradPlusService singleton, which reads these
 * fields to build its ad objects and schedule loading. AddListener turns an ad event into an
 * AdInfo for the listener. HPAnalytics forwards an ad's network and source IDs as an analytics
 * event through NFNotification.
 */
package com.nf.tradplus;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.nf.ad.AdInfo;
import com.nf.ad.AdListener;
import com.nf.notification.NFNotification;
import com.nf.util.NFBundle;
import com.nf.util.NFDebug;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.HashMap;
import java.util.Map;

public class NFTradPlus
{
    protected final static String TAG = "NFTradPlus ";
    /**
     * When true, showing the bottom banner (type 2) also makes the native banner (type 8) load
     * again, as TradPlusService.showAd does.
     */
    public static boolean IsResetNativeBannerAdStatus = true;
    /**
     * When true, TradPlusService skips the timed startup initialisation and instead initialises an
     * ad inside each onLoadAD call.
     */
    protected static boolean IsManualLoad = false;
    protected static AdListener mAdListener;
    /**
     * Delays in milliseconds from SDK init to each type's initAd. With these defaults, the native
     * banner starts at once and the reward ad starts 5000 ms after initSubSdK runs.
     */
    protected static int RewardDelay = 5000;
    protected static int InterstitialDelay = 8000;
    protected static int BannerDelay = 10000;
    protected static int NativeBannerDelay = 0;

    /**
     * A unit ID left empty means initNewObj creates no ad object of that type.
     */
    protected static String AppId = "";
    protected static String Reward_UnitId = "";
    protected static String Interstitial_UnitId = "";
    protected static String Banner_UnitId = "";
    protected static String NativeBanner_UnitId = "";
    protected static String NativeBanner_Top_UnitId = "";
    protected static String Splash_UnitId = "";
    public static void SetAppID(String appID)
    {
        AppId = appID;
    }

    public static void SetRewardVideoId(String id)
    {
        Reward_UnitId = id;
    }

    public static void SetInterstitialId(String id)
    {
        Interstitial_UnitId = id;
    }

    public static void SetBannerId(String id)
    {
        Banner_UnitId = id;
    }

    public static void SetNativeBannerUnitId(final String id)
    {
        NativeBanner_UnitId = id;
    }

    public static void SetNativeBannerTopUnitId(final String id)
    {
        NativeBanner_Top_UnitId = id;
    }

    public static void SetSplashUnitId(final String id) { Splash_UnitId = id; }

    public static void SetAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    public static AdListener GetAdListener()
    {
        return mAdListener;
    }

    /**
     * Created on the first AddSceneId call; adding the same name again overwrites the earlier
     * scene ID.
     */
    private static Map<String, String> SceneIdMap;
    public static void AddSceneId(final String ideName, final String sceneId)
    {
        if (SceneIdMap == null)
        {
            SceneIdMap = new HashMap<String, String>()
            {
            };
        }
        SceneIdMap.put(ideName, sceneId);
    }

    /**
     * Returns the registered scene ID, or logs the key and returns an empty string when nothing
     * was added for it.
     */
    public static String GetSceneId(final String adtp)
    {
        if (SceneIdMap != null && SceneIdMap.containsKey(adtp))
        {
            return SceneIdMap.get(adtp);
        }
        NFDebug.LogD("TradConfig=" + adtp);
        return "";
    }

    public static void InitActivity(Activity activity)
    {
        // Uses no config file and starts SDK initialisation right away.
        InitActivity(activity, "", true);
    }

    public static void InitActivity(Activity activity, String configFileName, boolean isInitSdk)
    {
        TradPlusService.getInstance().initActivity(activity, configFileName, isInitSdk);
    }

    protected static void AddListener(int status, int type, String placeId, String billPrice)
    {
        AddListener(status, type, placeId, billPrice, false);
    }

    protected static void AddListener(int status, int type, String placeId)
    {
        AddListener(status, type, placeId, null, false);
    }
    /**
     * With no listener set, the event is dropped before any AdInfo is made. For a reward event,
     * OnVideoAdReward is called first and AdStatusListen second, both with the same object, which
     * then goes to AdInfo.Recycle. Example: status 1, type 3, billPrice "0.5" reaches the listener
     * unchanged with ecpm "0.5". A null billPrice leaves ecpm as AdInfo.Create set it.
     */
    protected static void AddListener(int status, int type, String placeId, String billPrice, boolean reward)
    {
        if (GetAdListener() == null)
        {
            return;
        }
        AdInfo info = AdInfo.Create();
        info.mType = type;
        info.mStatus = status;
        info.mPlaceId = placeId;
        
        if (billPrice != null)
        {
            info.ecpm = billPrice;
        }

        if (reward)
        {
            GetAdListener().OnVideoAdReward(info);
        }

        // Reward video status 4 or 1 is reported to the listener as status 15
        if (type == 4 && (status == 4 || status == 1))
        {
            info.mStatus = 15;
        }
        GetAdListener().AdStatusListen(info);
        NFDebug.LogD("AddListener=" + JSONObject.toJSONString(info));
        AdInfo.Recycle(info);
    }

    protected static void HPAnalytics(String eventName, TPAdInfo tpAdInfo)
    {
        // tpAdInfo must not be null. Its network ID becomes ad_platform and its source ID
        // ad_placement_id, and ad_network is set to "2" here.
        NFBundle bundle =NFBundle.CreateAuto("ad_platform",tpAdInfo.adNetworkId);
        bundle.putBundle("ad_placement_id",tpAdInfo.adSourceId);
        bundle.putBundle("ad_network","2");
        NFNotification.Push("HPAnalytics", "LogEvent_NFBundle",eventName,bundle);
    }
}
