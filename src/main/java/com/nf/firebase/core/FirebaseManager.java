/*
 * Connects analytics and remote configuration to the game framework through a lazily created
 * singleton, registered as adapter nf_firebase. Init subscribes the instance to FirebaseEvent,
 * stores the shared callback, hands FirebaseApp setup to postMain, reads the fetch timeout and
 * sets analytics user properties. When a defaults resource is given, Init also starts the remote
 * config load. It then marks the instance initialized and reports pending consent-dialog outcomes.
 * Afterwards onEventAction dispatches bus events to event logging, user properties and ad revenue
 * reporting, and every event sent goes through logEventNoRun.
 */
package com.nf.firebase.core;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nf.ad.data.AdInfo;
import com.nf.base.CMPBase;
import com.nf.cinterface.CallBackFireBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnReturnEventAction;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFBundle;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.util.EnumMap;
import java.util.Map;

/**
 * 包含：Analytics -- FirebaseAnalytics
 * 包含：Remote Config -- 谷歌配置
 */
public class FirebaseManager extends FBRemoteConfig implements OnReturnEventAction {
    private static final String KEY_FAVORITE_FOOD = "favorite_food";
    /**
     * Created by the first getInstance call, which also registers it with the adapter registry; an
     * instance built with new directly is not registered.
     */
    private static FirebaseManager mFirebaseManagerInstance = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static void Init() {
        // resXml 0 means there is no defaults resource, so remote config is never initialized and
        // the callback stays null.
        Init(0, null);
    }

    public static void Init(int resXml, CallBackFireBase callback) {
        FirebaseManager.getInstance().initAnalytics(resXml, callback);
    }

    public static FirebaseManager getInstance() {
        if (mFirebaseManagerInstance == null) {
            mFirebaseManagerInstance = new FirebaseManager();
            GameEntry.Adapter().addAdapters("nf_firebase", mFirebaseManagerInstance);
        }
        return mFirebaseManagerInstance;
    }

    public FirebaseManager() {
        logVersionName("nf_firebase", "com.nf.firebase.core.BuildConfig");
    }

    protected void initAnalytics(int resXml, CallBackFireBase callback) {
        GameEntry.Event().subscribe(EventTrack.FirebaseEvent, this);
        mCallBack = callback;
        // FirebaseApp setup is handed to postMain instead of running here, and the steps below do
        // not wait for it.
        GameEntry.Handler().postMain(this::initializeFirebaseApp);
        //获取重连时间
        mReconnectTimeout = GameEntry.ConfigService().getOtherInteger("lib_firebase_timeout");
        if (mReconnectTimeout == 0) {//兼容不加xml的渠道
            mReconnectTimeout = 60;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setUserProperty("Channel", AppInfoUtil.GetChannelId());
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        //设置允许个性化广告
        mFirebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
        //remoteConfig初始化
        if (resXml != 0) {
            initFirebaseRemoteConfig(resXml);
        }
        //标记初始化完成
        mIsInitFinished = true;
        // Sends consent-dialog outcomes that were stored before analytics existed.
        analyticsCMP();
    }

    private void initializeFirebaseApp() {
        // Initializes only when no FirebaseApp exists yet, so a repeated call leaves the existing
        // app in place.
        if (FirebaseApp.getApps(getActivity()).isEmpty()) {
            //单例处理-初始化
            FirebaseApp.initializeApp(getActivity());
        }
    }

    /**
     * onPageStart --- 统计页面
     * 参数：String 页面名称
     */
    public void onPageStart(String pageName) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Page views are logged as VIEW_ITEM, with the page name as ITEM_NAME.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, pageName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }


    /**
     * onLevel --- 设置level 值
     * 参数：String level
     */
    public void onLevel(String level) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, level);
            // setDefaultEventParameters attaches the level to every later event instead of logging
            // an event now.
            mFirebaseAnalytics.setDefaultEventParameters(bundle);
        }
    }


    @Override
    public void setUserProperty(String key, String value) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(key, value);
        }
    }

    /**
     * 设置用户画像
     */
    private String getUserFavoriteFood() {
        return null;
    }

    private void setUserFavoriteFood(String food) {
        if (getActivity() != null) {
            mFirebaseAnalytics.setUserProperty(KEY_FAVORITE_FOOD, food);
        }
    }

    /**
     * 判断 UserProperty
     * 参数：Bundle
     */
    private void userSet(Bundle bundles) {
        try {
            if (bundles != null && mFirebaseAnalytics != null) {
                // Each non-null value becomes a string through toString and is set as a user
                // property, and null values are skipped. An exception ends the loop and leaves the
                // earlier properties set.
                for (String key : bundles.keySet()) {
                    Object obj = bundles.get(key);
                    if (obj != null) {
                        String value = obj.toString();
                        mFirebaseAnalytics.setUserProperty(key, value);
                    }
                }
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_datatower", ex);
        }
    }

    @Override
    public void onEvent(String eventAction) {
        logEventNoRun(eventAction, null);
    }

    @Override
    public void onEvent(String eventAction, NFBundle data) {
        logEventNoRun(eventAction, data.cloneBundle());
    }

    @Override
    public void onEvent(String eventAction, Bundle event) {
        logEventNoRun(eventAction, event);
    }

    public void LogEvent(String eventAction, Bundle params) {
        logEventNoRun(eventAction, params);
    }


    private void logEventNoRun(String eventAction, Bundle eventBundle) {
        // IsLogcatData controls only the debug log; the event is sent to analytics regardless.
        if (NFDebug.IsLogcatData()) {
            if (eventBundle != null) {
                NFDebug.LogD("nf_firebase", "logEvent 1 eventName=", eventAction, "; params=", NFDebug.LogStr(eventBundle));
            } else {
                NFDebug.LogD("nf_firebase", "logEvent 2 eventName=", eventAction);
            }
        }
        if (mFirebaseAnalytics != null) {//Bundle params 里面的key 都是按照 FCM 标准来定义的，所以名字最好写FirebaseAnalytics规定的
            mFirebaseAnalytics.logEvent(eventAction, eventBundle);
        }
    }

    @Override
    public void analyticsAdTaiChi(AdInfo adInfo) {
        // One bundle is reused for up to two events, and its optional fields are added only when
        // they are non-empty.
        Bundle bundle = new Bundle();
        double revenue = adInfo.mRevenue;//value 必须是double
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        bundle.putString("ad_platform", adInfo.mAdPlatform);
        if (NFString.IsNullOrEmpty(adInfo.adSourceName) == false) {
            bundle.putString("ad_source", adInfo.adSourceName);
        }
        if (NFString.IsNullOrEmpty(adInfo.mNetWorkId) == false) {
            bundle.putString("adNetwork", adInfo.mNetWorkId);
        }
        if (NFString.IsNullOrEmpty(adInfo.mFormat) == false) {
            bundle.putString("ad_format", adInfo.mFormat);
        }
        if (NFString.IsNullOrEmpty(adInfo.adUnitId) == false) {
            bundle.putString("ad_unit_name", adInfo.adUnitId);
        }
        //该广告平台的收益信息，满足条件抛出event
        if (!adInfo.mAdPlatform.equals("admob")) {//admob平台也会上报前出的事件。。。如果admob都有数据前出的数据，需要屏蔽
            logEventNoRun("ad_impression", bundle);
        }
        //抛出公共使用Event
        logEventNoRun(ParamValues.Ad_Impression_Revenue, bundle);
        //是否上报太极广告打点
        if (GameEntry.UserMgr().checkTotalAdsRevenue() == false) {
            float currentRev = (float) (NFSetting.GetFloat(ParamValues.TaichiTroasCache) + revenue);
            if (currentRev >= 0.01) {
                Bundle rbundle = new Bundle();
                rbundle.putDouble("value", currentRev);
                rbundle.putString("currency", "USD");
                logEventNoRun(ParamValues.Total_Ads_Revenue_001, rbundle);
                //清空当前数值
                NFSetting.SetFloat(ParamValues.TaichiTroasCache, 0f);
            } else {
                NFSetting.SetFloat(ParamValues.TaichiTroasCache, currentRev);
            }
        } else {
            //RBI上报广告收益
            GameEntry.RBI().sendAdsRevenue(ParamValues.Total_Ads_Revenue, revenue);
        }
    }

    @Override
    public void analyticsCMP() {
        // Runs only when the nf_google_cmp adapter is registered; each stored outcome is sent
        // once, with the stored source, and then cleared to an empty string so it is not reported
        // twice.
        CMPBase cmp = (CMPBase) GameEntry.Adapter().getBase("nf_google_cmp");
        if (cmp != null) {
            String source = NFSetting.GetString("cmp_pop_source");
            String status = NFSetting.GetString("cmp_pop_status");
            String result = NFSetting.GetString("cmp_pop_show");
            if (NFString.IsNullOrEmpty(result) == false) {
                //抛出事件
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                bundle.putString("source", source);
                logEventNoRun("cmp_pop_show", bundle);
                NFSetting.SetString("cmp_pop_show", "");
            }
            if (NFString.IsNullOrEmpty(status) == false) {
                Bundle bundle = new Bundle();
                bundle.putString("action", status);
                bundle.putString("source", source);
                logEventNoRun("cmp_pop_status", bundle);
                NFSetting.SetString("cmp_pop_status", "");
            }
        }
    }

    @Override
    public void setConsent() {
        if (mFirebaseAnalytics != null) {
            String purposeConsents = NFSetting.GetDefaultString("IABTCF_PurposeConsents");
            NFDebug.LogD("nf_firebase", "purposeConsents=", purposeConsents);
            if (NFString.IsNullOrEmpty(purposeConsents) == false) {
                // Position 0 of the purpose string stands for purpose 1, and '1' means consent.
                // For example, "1111111111" grants all four types, while "1100000000" grants only
                // ad storage. A string too short for a type's positions denies that type.
                boolean adStorageConsent = String.valueOf(purposeConsents.charAt(0)).equals("1");//目的1---存储和访问信息，就是ad_Storage
                boolean adUserDataConsent = purposeConsents.length() > 6 && purposeConsents.charAt(0) == '1' && purposeConsents.charAt(6) == '1';//目的1和目的7
                boolean adPersonalizationConsent = purposeConsents.length() > 3 && purposeConsents.charAt(2) == '1' && purposeConsents.charAt(3) == '1';//目的3和目的4
                boolean analyticsStorageConsent = purposeConsents.length() > 9 && purposeConsents.charAt(6) == '1' && purposeConsents.charAt(8) == '1' && purposeConsents.charAt(9) == '1';//目的7、9、10
                NFDebug.LogD("nf_firebase", "adStorage=", NFDebug.LogStr(adStorageConsent), "，adUserData=", NFDebug.LogStr(adUserDataConsent), ",adPersonalization=", NFDebug.LogStr(adPersonalizationConsent), ",analyticsStorage=", NFDebug.LogStr(analyticsStorageConsent));
                // All four consent types are always set, each either GRANTED or DENIED.
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStorageConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adStorageConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, adUserDataConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, adPersonalizationConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                mFirebaseAnalytics.setConsent(consentSettings);
            }
        }
    }

    @Override
    public void onEventAction(NFEvent event) {
        if (event != null) {
            // Unknown actions are ignored. LogEvent_NFBundle accepts a null NFBundle and logs
            // without params, but UserPropertiesNBundle requires a non-null NFBundle at index 0.
            switch (event.mEventAction) {
                case "LogEvent_NFBundle":
                    String eventAction = event.getString(0);
                    NFBundle nfBundle = (NFBundle) event.getObject(1);
                    onEvent(eventAction, nfBundle != null ? nfBundle.cloneBundle() : null);
                    break;
                case "UserPropertiesNBundle":
                    Bundle bundle = ((NFBundle) event.getObject(0)).bundle();
                    userSet(bundle);
                    break;
                case "LogEvent_AdInfo": //app kpi event
                    AdInfo adInfo = (AdInfo) event.getObject(0);
                    analyticsAdTaiChi(adInfo);
                    break;
                case "UserProperty":
                    String key = event.getString(0);
                    String value = event.getString(1);
                    setUserProperty(key, value);
                    break;
            }
        }
    }

    @Override
    public Object returnEventAction(NFEvent event) {
        // No synchronous queries are answered, so every event returns null.
        return null;
    }

}
