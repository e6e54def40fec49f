/*
 * Bridges the game's ad layer to the Google Mobile Ads SDK through a lazily created singleton,
 * which is registered as the "nf_ad" adapter. The first init builds one ad object per format under
 * a type code. Starting the SDK runs MobileAds.initialize once on a background thread, and its
 * completion callback sets up optional networks, applies remote ad unit ids and shows the splash
 * ad. Public calls look up the ad object for a type code and forward show, close, load and
 * readiness checks to it. Static AddListener and Revenue relay status and paid events to the game
 * listener and to analytics, and remote config events re-apply ad unit ids at runtime.
 */
package com.nf.admob;

import android.app.Application;
import android.os.Bundle;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nf.ad.NFAdListener;
import com.nf.ad.base.AdBase;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.AdAnalytics;
import com.nf.ad.data.AdInfo;
import com.nf.ad.data.AdParam;
import com.nf.admob.ad.AdBanner;
import com.nf.admob.ad.AdInterstitial;
import com.nf.admob.ad.AdNativeBanner;
import com.nf.admob.ad.AdReward;
import com.nf.admob.ad.AdRewardInt;
import com.nf.admob.ad.AdSplash;
import com.nf.analytics.AnalyticsBase;
import com.nf.constant.CallBackStatus;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnEventAction;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobMgr extends AdBase implements OnEventAction {
    /**
     * Single shared instance, created and set up on the first getInstance() call.
     */
    private static AdmobMgr mAdmobInstance;

    /**
     * Wall-clock time in ms from NFTimes, taken just before MobileAds.initialize is called; it is
     * static, so it can be read without the instance.
     */
    public static long mInitSdkTime;

    /**
     * Copied from NFDebug.IsAdLog() during the first init.
     */
    private boolean mIsDebug = false;

    public AdmobMgr() {
        logVersionName("nf_admob", "com.nf.admob.BuildConfig");
    }

    /**
     * On first use this creates the instance, runs the base init(), tags it "nf_admob" and
     * registers it in the adapter registry under "nf_ad"; later calls return the same object
     * without repeating any of this.
     */
    public static AdmobMgr getInstance() {
        if (mAdmobInstance == null) {
            mAdmobInstance = new AdmobMgr();
            mAdmobInstance.init();
            mAdmobInstance.mTagName = "nf_admob";
            GameEntry.Adapter().addAdapters("nf_ad", mAdmobInstance);
        }
        return mAdmobInstance;
    }

    /**
     * Builds the ad objects and requests the SDK start, the same as Init(true).
     */
    public static void Init() {
        Init(true);
    }

    /**
     * Sets the listener with preloading off, then starts the SDK.
     */
    public static void Init(NFAdListener nfAdListener) {
        Init(nfAdListener, false);
    }

    /**
     * The listener and preload flag are stored before Init() runs, so both are already in place
     * when the SDK start is triggered.
     */
    public static void Init(NFAdListener nfAdListener, boolean isPreload) {
        getInstance().setListener(nfAdListener);
        getInstance().m_isPreload = isPreload;
        Init();
    }

    /**
     * With false, only the ad objects are built; with true, the SDK start is also requested.
     */
    public static void Init(boolean startSdk) {
        getInstance().init(startSdk);
    }

    public static NFAdListener GetAdListener() {
        return getInstance().getListener();
    }

    public static void AddListener(CallBackStatus callBackStatus, int adType, String placeId, String ecpm) {
        AddListener(callBackStatus, adType, placeId, ecpm, false);
    }

    /**
     * Forwards with no eCPM and no reward callback.
     */
    public static void AddListener(CallBackStatus callBackStatus, int adType, String placeId) {
        AddListener(callBackStatus, adType, placeId, null, false);
    }

    /**
     * Acts only for CALL_Revenue and ignores every other status. Example: 1,500,000 micros gives a
     * revenue of 1.5, which goes to the analytics backends. For reward types 4 and 12, or
     * interstitial type 3, RBI also receives 1500.0, which is revenue × 1000.
     */
    public static void Revenue(CallBackStatus callBackStatus, int adType, AdValue adValue, String adUnitId, String networkId, ResponseInfo responseInfo, String extraInfo) {
        if (callBackStatus == CallBackStatus.CALL_Revenue) {
            NFDebug.LogToast("nf_admob", NFDebug.LogAdType(adType), " Status=", NFDebug.LogCBStatus(callBackStatus), ", adUnitId=", adUnitId, ",networkName=", networkId);
            // value is reported in micros of the currency unit
            double revenue = adValue.getValueMicros() / 1000000.0d;
            // The TaiChi report is sent only when the FB analytics base exists, and the pooled
            // AdInfo is returned with ToRecycle() right after.
            if (GameEntry.FBBase() != null) {
                AdInfo adInfo = AdInfo.Create();
                adInfo.mType = adType;
                adInfo.mStatus = callBackStatus.intValue();
                adInfo.mAdPlatform = "admob";
                adInfo.mNetWorkId = networkId;
                adInfo.mRevenue = revenue;
                GameEntry.FBBase().analyticsAdTaiChi(adInfo);
                adInfo.ToRecycle();
            }
            getInstance().trackAdRevenue("AdMob", adType, adValue.getCurrencyCode(), "Micro_USD", revenue, adValue.getValueMicros(), adUnitId, networkId, extraInfo);
            if (adType == 4 || adType == 12) {
                GameEntry.RBI().rvShow(revenue * 1000.0d);
            } else if (adType == 3) {
                GameEntry.RBI().intShow(revenue * 1000.0d);
            }
            // Also forwards a detailed revenue record to the "nf_pangle_track" analytics adapter
            // when one is registered.
            getInstance().setPangleAdRevenue(adValue, responseInfo, adUnitId);
        }
    }

    /**
     * Does nothing when no listener is set. A pooled AdInfo carries the type, status, place id and
     * optional eCPM. When rewarded is true, the listener gets onVideoAdReward before
     * onAdStatusListen with the same object. That object is recycled once both calls return, so
     * the listener must not keep it.
     */
    public static void AddListener(CallBackStatus callBackStatus, int adType, String placeId, String ecpm, boolean rewarded) {
        NFAdListener listener = getInstance().getListener();
        if (listener != null) {
            AdInfo adInfo = AdInfo.Create();
            adInfo.mType = adType;
            adInfo.mStatus = callBackStatus.intValue();
            adInfo.mPlaceId = placeId;
            // A null eCPM leaves the field as AdInfo.Create() set it.
            if (ecpm != null) {
                adInfo.ecpm = ecpm;
            }
            if (rewarded) {
                listener.onVideoAdReward(adInfo);
            }
            listener.onAdStatusListen(adInfo);
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(adInfo.mType), " status ", NFDebug.LogCBStatus(callBackStatus), " add listener=", NFDebug.LogStr(adInfo));
            AdInfo.Recycle(adInfo);
        }
    }

    /**
     * Object setup runs once, guarded by mIsInitObj. An SDK start can be requested on any call,
     * but initSdk guards it, so repeated Init() calls start the SDK at most once.
     */
    protected void init(boolean startSdk) {
        if (!mIsInitObj) {
            mIsInitObj = true;
            initActivity();
            // Subscribes to the remote config events handled in onEventAction.
            GameEntry.Event().subscribe(EventTrack.AdmobMgr, this);
            AdAnalytics.SetPlatform("admob");
            setParaObject("Admob");
            this.mIsDebug = NFDebug.IsAdLog();
            initNewObj();
        }
        if (startSdk) {
            if (NFDebug.IsDebug()) {
                AppInfoUtil.GetAdvertisingId();
            }
            if (NFDebug.IsLogcatOn(NFDebug.AD)) {
                SetMaticooGAMDebug();
            }
            initSdk();
        }
    }

    /**
     * Registers each ad class with the config key of its unit id and its type code. Several codes
     * share a class; for example, AdBanner serves 2, 1, 16 and 17. These are the codes other
     * methods pass to getAdObj.
     */
    private void initNewObj() {
        creatorAd("lib_splash_unit_Id", AdSplash.class, 7, this);
        creatorAd("lib_b_unit_Id", AdBanner.class, 2, this);
        creatorAd("lib_b_top_unit_Id", AdBanner.class, 1, this);
        creatorAd("lib_cb_unit_Id", AdBanner.class, 16, this);
        creatorAd("lib_cb_top_unit_Id", AdBanner.class, 17, this);
        creatorAd("lib_nb_unit_Id", AdNativeBanner.class, 8, this);
        creatorAd("lib_nb_top_unit_Id", AdNativeBanner.class, 9, this);
        creatorAd("lib_int_unit_Id", AdInterstitial.class, 3, this);
        creatorAd("lib_int_graphic_unit_Id", AdInterstitial.class, 14, this);
        creatorAd("lib_rv_unit_Id", AdReward.class, 4, this);
        creatorAd("lib_int_rv_unit_Id", AdRewardInt.class, 12, this);
    }

    /**
     * Makes initSdk start the SDK at most once, even across threads, because getAndSet flips the
     * flag atomically.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    protected void initSdk() {
        if (!this.isMobileAdsInitializeCalled.getAndSet(true)) {
            // Initialization runs off the calling thread. The completion callback then runs its
            // follow-up steps in order: analytics, the optional network, remote unit ids, then the
            // splash ad.
            new Thread() {
                public void run() {
                    super.run();
                    AdAnalytics.AnaInit();
                    mInitSdkTime = NFTimes.CurrentTimeMillis();
                    MobileAds.initialize(AdmobMgr.this.getActivity(), new OnInitializationCompleteListener() {
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            NFDebug.LogD("nf_admob", "onInitializationComplete");
                            if (NFDebug.IsDebug()) {
                                // Debug builds log each adapter's status; a missing status is
                                // logged with an empty description and a latency of 0.
                                Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
                                for (String adapterName : adapterStatusMap.keySet()) {
                                    AdapterStatus adapterStatus = adapterStatusMap.get(adapterName);
                                    int latency = 0;
                                    String description;
                                    if (adapterStatus != null) {
                                        description = adapterStatus.getDescription();
                                        latency = adapterStatus.getLatency();
                                    } else {
                                        description = "";
                                    }
                                    NFDebug.LogD("nf_admob", "Adapter name: ", adapterName, ",Description: ", description, ", Latency: ", NFDebug.LogStr(latency));
                                }
                            }
                            AdAnalytics.AnaInitSuccess();
                            InitVerve();
                            AdmobMgr.this.initSubSdK();
                            // The splash ad (type 7) is shown as soon as init completes, using the
                            // place id from config.
                            AdmobMgr.this.showAd(7, GameEntry.ConfigService().getOtherString("lib_ad_splash_place_id"));
                        }
                    });
                }
            }.start();
            // Flat install tracking starts right away on the calling thread, not after init
            // completes, and only when both bundle and cid are configured.
            if (this.mParaObject != null) {
                String flatBundle = this.mParaObject.getString("lib_flat_bundle");
                String flatCid = this.mParaObject.getString("lib_flat_cid");
                NFDebug.LogD("nf_admob", "Init()=> flat_bundle:", flatBundle, ",flat_cid:", flatCid);
                if (!NFString.IsNullOrEmpty(flatBundle) && !NFString.IsNullOrEmpty(flatCid)) {
                    new FlatTracker().InitData(flatBundle, flatCid);
                }
            }
        }
    }

    /**
     * Opens the inspector on the main thread; if it closes with an error, the mediation test suite
     * is launched instead.
     */
    public void showAdInspector() {
        GameEntry.Handler().postMain(() -> MobileAds.openAdInspector(AdmobMgr.this.getActivity(), new OnAdInspectorClosedListener() {
            public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                if (adInspectorError != null) {
                    NFDebug.LogD("nf_admob", "onAdInspectorClosed， ", adInspectorError.getMessage());
                    MediationTestSuite.launch(AdmobMgr.this.getActivity());
                }
            }
        }));
    }

    /**
     * Applies the remote ad unit ids before the base class sets up its sub SDKs.
     */
    protected void initSubSdK() {
        serializationJsonToObject(null);
        super.initSubSdK();
    }

    /**
     * Direct calls use index 1 of getAdObj for the type. A missing object is only logged, so show,
     * close and load do nothing and checkAD returns false.
     */
    public void showAd(int adType, String placeId) {
        AdInterface adObj = getAdObj(adType, 1);
        if (adObj != null) {
            adObj.showAd(placeId);
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(adType), " showAd obj is null");
        }
    }

    public void closeAd(int adType) {
        AdInterface adObj = getAdObj(adType, 1);
        if (adObj != null) {
            adObj.closeAd();
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(adType), " closeAd obj is null");
        }
    }

    public boolean checkAD(int adType, String placeId) {
        AdInterface adObj = getAdObj(adType, 1);
        if (adObj != null) {
            return adObj.isReady(2, placeId);
        }
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(adType), " closeAd obj is null");
        return false;
    }

    public void onLoadAD(int adType, String placeId) {
        AdInterface adObj = getAdObj(adType, 1);
        if (adObj != null) {
            adObj.loadAd();
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(adType), " closeAd obj is null");
        }
    }

    /**
     * The config variants pick the ad object by the index getPlaceIdx derives from
     * adParam.mCpPlaceId, instead of the fixed index 1.
     */
    public void onLoadConfigAd(AdParam adParam) {
        AdInterface adObj = getAdObj(adParam.mType, getPlaceIdx(adParam.mCpPlaceId));
        if (adObj != null) {
            adObj.onInitLoad(true);
        } else {
            NFDebug.LogD("nf_max", NFDebug.LogAdType(adParam.mType), " init config ad obj is null");
        }
    }

    public void showConfigAd(AdParam adParam) {
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(adParam.mType), " show config ad placeId=", adParam.mCpPlaceId);
        AdInterface adObj = getAdObj(adParam.mType, getPlaceIdx(adParam.mCpPlaceId));
        if (adObj != null) {
            adObj.showAd(adParam);
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(adParam.mType), " show config ad obj is null");
        }
    }

    public void closeConfigAd(AdParam adParam) {
        AdInterface adObj = getAdObj(adParam.mType, getPlaceIdx(adParam.mCpPlaceId));
        if (adObj != null) {
            adObj.closeAd();
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(adParam.mType), " close config ad obj is null");
        }
    }

    public boolean checkConfigAd(AdParam adParam) {
        AdInterface adObj = getAdObj(adParam.mType, getPlaceIdx(adParam.mCpPlaceId));
        if (adObj != null) {
            return adObj.isReady(2, adParam.mCpPlaceId);
        }
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(adParam.mType), " check config ad obj is null");
        return false;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // Verve (HyBid) is optional, so it is initialized through reflection
    private void InitVerve() {
        // Needs a non-empty lib_verve_app_token and a live activity; otherwise nothing happens.
        String appToken = this.mParaObject.getString("lib_verve_app_token");
        if (!NFString.IsNullOrEmpty(appToken) && getActivity() != null) {
            try {
                Class<?> cls = Class.forName("net.pubnative.lite.sdk.HyBid");
                Method initialize = cls.getMethod("initialize", String.class, Application.class);
                initialize.invoke(null, appToken, getActivity().getApplication());
                Method setTestMode = cls.getMethod("setTestMode", boolean.class);
                // Test mode follows the debug flag, and location tracking is always turned off.
                setTestMode.invoke(null, NFDebug.IsDebug());
                Method setLocationTrackingEnabled = cls.getMethod("setLocationTrackingEnabled", boolean.class);
                setLocationTrackingEnabled.invoke(null, false);
            } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                NFDebug.LogW("nf_admob", "InitVerve :", e.getMessage());
            }
        }
    }

    /**
     * Reaches an optional ad log singleton by reflection and turns on its debug output. It is
     * called only when ad logcat is on, and a missing class just logs a warning.
     */
    private void SetMaticooGAMDebug() {
        try {
            Class<?> cls = Class.forName("com.beesads.admobsdk.utils.AdLog");
            Method getSingleton = cls.getMethod("getSingleton");
            Object singleton = getSingleton.invoke(null);
            Method isDebug = cls.getMethod("isDebug", boolean.class);
            isDebug.invoke(singleton, true);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            NFDebug.LogW("nf_admob", "SetMaticooGAMDebug :", e.getMessage());
        }
    }

    /**
     * Sends an "AdRevenue" JSON event to the "nf_pangle_track" analytics adapter; it is skipped
     * when adValue is null or that adapter is not registered.
     */
    protected void setPangleAdRevenue(AdValue adValue, ResponseInfo responseInfo, String adUnitId) {
        AnalyticsBase analyticsBase = (AnalyticsBase) GameEntry.Adapter().getBase("nf_pangle_track");
        if (adValue != null && analyticsBase != null) {
            AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            Bundle responseExtras = responseInfo.getResponseExtras();
            JSONObject revenueJson = new JSONObject();
            long valueMicros = adValue.getValueMicros();
            String currencyCode = adValue.getCurrencyCode();
            int precisionType = adValue.getPrecisionType();
            // The source and mediation fields default to empty strings when the loaded adapter
            // info or the response extras are absent.
            String adSourceName = "";
            String adSourceId = "";
            String adSourceInstanceId = "";
            String adSourceInstanceName = "";
            if (loadedAdapterResponseInfo != null) {
                adSourceName = loadedAdapterResponseInfo.getAdSourceName();
                adSourceId = loadedAdapterResponseInfo.getAdSourceId();
                adSourceInstanceName = loadedAdapterResponseInfo.getAdSourceInstanceName();
                adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();
            }
            String mediationGroupName = "";
            String mediationAbTestName = "";
            String mediationAbTestVariant = "";
            if (responseExtras != null) {
                mediationGroupName = responseExtras.getString("mediation_group_name");
                mediationAbTestName = responseExtras.getString("mediation_ab_test_name");
                mediationAbTestVariant = responseExtras.getString("mediation_ab_test_variant");
            }
            try {
                // The value stays in micros here, unlike the converted revenue used in Revenue().
                revenueJson.put("value", valueMicros);
                revenueJson.put("currency_code", currencyCode);
                revenueJson.put("precision", precisionType);
                revenueJson.put("ad_unit_id", adUnitId);
                revenueJson.put("ad_source_name", adSourceName);
                revenueJson.put("ad_source_id", adSourceId);
                revenueJson.put("ad_source_instance_name", adSourceInstanceName);
                revenueJson.put("ad_source_instance_id", adSourceInstanceId);
                revenueJson.put("mediation_group_name", mediationGroupName);
                revenueJson.put("mediation_ab_test_name", mediationAbTestName);
                revenueJson.put("mediation_ab_test_variant", mediationAbTestVariant);
                revenueJson.put("device_ad_mediation_platform", "admob_sdk");
                revenueJson.put("ad_format", "rewarded");
            } catch (JSONException e) {
                NFDebug.LogE("nf_admob", e);
            }
            analyticsBase.onEvent("AdRevenue", revenueJson);
        }
    }

    /**
     * Only handles the "remoteConfig" event for the ad-mediation unit key; its second string is
     * the JSON of unit ids.
     */
    public void onEventAction(NFEvent nfEvent) {
        if (nfEvent != null && nfEvent.mEventAction.equals("remoteConfig") && nfEvent.getString(0).equals(ParamValues.Remote_PAM_Ad_Mediation_android_unit)) {
            serializationJsonToObject(nfEvent.getString(1));
        }
    }

    /**
     * With a null json, the unit ids are read from the FB base's remote value. Only the objects at
     * index 1 for types 7, 2, 8, 3 and 4 (splash, banner, native banner, interstitial, reward) are
     * updated. Other types keep their configured ids, and a null parse result changes nothing.
     */
    public void serializationJsonToObject(String json) {
        com.alibaba.fastjson2.JSONObject parseObject = com.alibaba.fastjson2.JSONObject.parseObject(json == null ? GameEntry.FBBase().getStrValue(ParamValues.Remote_PAM_Ad_Mediation_android_unit) : json);
        if (parseObject != null) {
            AdInterface splashAd = getAdObj(7, 1);
            if (splashAd != null) {
                splashAd.setAdUnitId(parseObject.getString("pam_splash_unit_Id"));
            }
            AdInterface bannerAd = getAdObj(2, 1);
            if (bannerAd != null) {
                bannerAd.setAdUnitId(parseObject.getString("pam_b_unit_Id"));
            }
            AdInterface nativeBannerAd = getAdObj(8, 1);
            if (nativeBannerAd != null) {
                nativeBannerAd.setAdUnitId(parseObject.getString("pam_nb_unit_Id"));
            }
            AdInterface interstitialAd = getAdObj(3, 1);
            if (interstitialAd != null) {
                interstitialAd.setAdUnitId(parseObject.getString("pam_int_unit_Id"));
            }
            AdInterface rewardAd = getAdObj(4, 1);
            if (rewardAd != null) {
                rewardAd.setAdUnitId(parseObject.getString("pam_rv_unit_Id"));
            }
        }
    }

    /**
     * Set on the first init(boolean) call so that object setup runs only once.
     */
    boolean mIsInitObj = false;

    /**
     * With no remote data, or with a non-zero remote mPreload, the global m_isPreload decides; a
     * remote mPreload of 0 turns preloading off. For example, mPreload 1 with m_isPreload true
     * gives true.
     */
    public boolean getIsPreload(AdInterface adInterface) {
        if (adInterface.getAdRemoteData() == null || adInterface.getAdRemoteData().mPreload != 0) {
            return m_isPreload;
        }
        return false;
    }

    /**
     * Global preload default, set by Init(listener, isPreload).
     */
    boolean m_isPreload = false;
}
