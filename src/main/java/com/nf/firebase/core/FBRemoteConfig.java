/*
 * Loads remote configuration and hands its entries to a callback held in a static field.
 * initFirebaseRemoteConfig builds the fetch settings and installs defaults from a resource, then
 * fetchWelcome fetches and activates the values. When the fetch succeeds, or once its retries are
 * used up, remoteConfig walks the keys. It routes ad, event, mediation and payment keys to other
 * managers and packs the rest into a list for the callback. A real-time update listener later
 * reruns remoteConfig with only the changed keys, which skips first-load work such as the ad and
 * event JSON setup and the app-update check. The typed getters read the active values and use
 * fixed fallbacks before initialization.
 */
package com.nf.firebase.core;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.nf.analytics.FBBase;
import com.nf.cinterface.CallBackFireBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.model.FBCData;
import com.nf.model.NFList;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.util.Map;
import java.util.Set;

public class FBRemoteConfig extends FBBase {
    private static final String WELCOME_MESSAGE_KEY = "welcome_message";  //默认值
    private static final String WELCOME_MESSAGE_CAPS_KEY = "welcome_message_caps";
    /**
     * Set by the subclass during initialization; while it is null, remoteConfig does nothing at
     * all, so no keys are routed to other managers either.
     */
    protected static CallBackFireBase mCallBack;

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * Counts failed fetches and is never reset, so the three retries cover the lifetime of the
     * object; any nonzero value also stops fetchWelcome from registering another update listener.
     */
    private int mReconnectTimes = 0;      //重连次数==尝试三次连不上以后，则使用setting内置缓存值
    /**
     * Copied into the fetch settings as the timeout in seconds, so a subclass must set it before
     * calling initFirebaseRemoteConfig.
     */
    protected int mReconnectTimeout = 60; //重连时间==60s

    //RemoteConfig需要自己在项目中添加配置文件，才能抓的到
    protected void initFirebaseRemoteConfig(int resXml) {
        // Any exception from reading the resource or setting up the instance is only logged, and
        // no fetch is started after it.
        try {
            //用来放测试Token，GA排查问题 ==
            boolean isShowToken = AppInfoUtil.GetResBool(R.bool.lib_firebase_config_token);//	谷歌调试使用 ==
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            // Only debug builds lower the minimum fetch interval to 10 seconds; other builds keep
            // the library's default interval.
            if (NFDebug.IsDebug()) {
                builder.setMinimumFetchIntervalInSeconds(10);
            }
            FirebaseRemoteConfigSettings configSettings = builder
                    .setFetchTimeoutInSeconds(mReconnectTimeout)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(resXml);
            fetchWelcome();
            //只有在测试的时候才拿到Token去GA配置
            if (isShowToken) {
                GetTestToken();
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_firebase", ex);
        }
    }

    protected void fetchWelcome() {//获取更新

        // Without an activity the fetch is skipped entirely, because the completion listener is
        // bound to the activity's lifecycle.
        if (mFirebaseRemoteConfig != null && getActivity() != null) {
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(getActivity(), task -> {
                        // getResult is true when newly fetched values were activated; either way
                        // remoteConfig runs with null, meaning a full first load over all keys.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            NFDebug.LogD("nf_firebase", "FirebaseRemoteConfig Config params updated: ", NFDebug.LogStr(updated));
                            remoteConfig(null);
                        } else {
                            // Pre-increment: failures 1, 2 and 3 each start a new fetch at once,
                            // and the fourth failure falls back to remoteConfig(null), so the
                            // callback still receives whatever values are active, defaults
                            // included.
                            if (++mReconnectTimes <= 3) {
                                fetchWelcome();
                                NFDebug.LogD("nf_firebase", "FirebaseRemoteConfig Config params updated: Fetch failed reconnect times ", NFDebug.LogStr(mReconnectTimes));
                            } else {
                                NFDebug.LogD("nf_firebase", "FirebaseRemoteConfig Config params updated: Fetch failed");
                                remoteConfig(null);
                            }
                        }
                    });
            // Real-time updates pass only the changed keys, which remoteConfig treats as an update
            // and not as the first load. Registered by the first attempt only: a retry adding
            // another listener would report each update once more.
            if (mReconnectTimes == 0) mFirebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                @Override
                public void onUpdate(ConfigUpdate configUpdate) {
                    NFDebug.LogD("nf_firebase", "Updated keys: ", NFDebug.LogStr(configUpdate.getUpdatedKeys()));
                    // The new values must be activated before remoteConfig reads them through
                    // getAll; the callback runs whether or not activation succeeded.
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            remoteConfig(configUpdate.getUpdatedKeys());
                        }
                    });
                }

                @Override
                public void onError(FirebaseRemoteConfigException error) {
                    NFDebug.LogD("nf_firebase", "Updated onError: ", error.toString());
                }
            });
        }

    }

    protected void displayWelcomeMessage() {
        if (mFirebaseRemoteConfig != null) {
            String welcomeMessage = mFirebaseRemoteConfig.getString(WELCOME_MESSAGE_KEY);
            boolean welcomeMessageCaps = mFirebaseRemoteConfig.getBoolean(WELCOME_MESSAGE_CAPS_KEY);
            // Returns 0 when the key has no value, because getLong yields 0 for a missing key.
            long value = getLongValue("arcade_value");
            NFDebug.LogD("nf_firebase", "FirebaseRemoteConfig=" + value);
        }
    }


    /**
     * updatedKey is null on the first load, so all keys from getAll are walked; otherwise only the
     * changed keys are walked. Keys are matched in order: the ad and event JSON suffixes and the
     * more-games and mediated-platform keys are consumed and left out of the list. Mediation,
     * splash, placement and mix keys are forwarded and also left out. When the auto-config
     * resource flag is off, the callback receives null.
     */
    private void remoteConfig(Set<String> updatedKey) {
        boolean isUpdate = updatedKey != null;//更新过一次以后就不更新广告事件数据了
        if (mCallBack != null) {
            NFList<FBCData> list = null;
            if (AppInfoUtil.GetResBool(R.bool.lib_firebase_auto_config_list)) {
                list = new NFList<>();
                Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();
                // An updated key can be absent from the map; its value then stays empty and its
                // source stays 0.
                Set<String> keys = updatedKey != null ? updatedKey : map.keySet();
                for (String item : keys) {
                    String value = "";
                    FirebaseRemoteConfigValue firebaseRemoteConfigValue = map.get(item);
                    int source = 0;
                    if (firebaseRemoteConfigValue != null) {
                        value = firebaseRemoteConfigValue.asString();
                        source = firebaseRemoteConfigValue.getSource();
                        NFDebug.LogToast("nf_firebase", "FirebaseRemoteConfig key:", item, "=", value, ",source=", NFDebug.LogSource(source));
                    } else {
                        NFDebug.LogToast("nf_firebase", "FirebaseRemoteConfig key:", item);
                    }
                    // 除支付平台外，已处理的key不加入回调列表
                    if (item.endsWith(ParamValues.Remote_Ad_json)) {//广告json数据设置
                        // Ad and event JSON are applied only on the first load, so a live update
                        // to these keys is consumed without effect.
                        if (!isUpdate) {
                            GameEntry.AdManager().AddAdObject(value);
                        }
                        continue;
                    } else if (item.endsWith(ParamValues.Remote_EventJson)) {//事件json数据处理
                        if (!isUpdate) {
                            GameEntry.UserMgr().checkRemoteConfig(value);
                        }
                        continue;
                    } else if (item.equals(ParamValues.Remote_MoreGameList)) {//更多游戏数据
                        continue;
                    } else if (item.equals(ParamValues.Remote_MediatedPlatform)) {//广告对接平台
                        continue;
                    } else if (item.equals(ParamValues.Remote_StarFavorSplash)) {
                        GameEntry.Event().push(EventTrack.StarFavorSplash, "customize", value);
                        continue;
                    } else if (item.equals(ParamValues.Remote_AppLuckPlacement)) {
                        GameEntry.Event().push(EventTrack.AppLuck, "customize", value);
                        continue;
                    } else if (item.equals(ParamValues.Remote_AdMediatedPlatform)) {
                        GameEntry.AdManager().paraAdMediatedPlatformData(value);
                        continue;
                    } else if (item.equals(ParamValues.Remote_PAM_Ad_Mediation_android_unit)) {
                        GameEntry.Event().push(EventTrack.AdmobMgr, "remoteConfig", ParamValues.Remote_PAM_Ad_Mediation_android_unit, value);
                        continue;
                    } else if (item.equals(ParamValues.Remote_MixJsonData)) {
                        GameEntry.Event().push(EventTrack.MaxMgr, "remoteConfig", ParamValues.Remote_MixJsonData, value);
                        continue;
                    } else if (item.equals(ParamValues.Remote_PayPlatform)) {
                        // The payment key is the only routed key without a continue, so it is both
                        // forwarded and reported in the list.
                        GameEntry.Event().push(EventTrack.MorePayMgr, "remoteConfig", ParamValues.Remote_PayPlatform, value);
                    }
                    FBCData data = new FBCData();
                    data.mKey = item;
                    // A key missing from the map is still added, carrying only its name.
                    if (firebaseRemoteConfigValue != null) {
                        data.mSource = source;
                        data.mDataType = NFString.CheckDataType(item);
                        data.mValue = value;
                    }
                    list.addData(data);
                }
            }
            mCallBack.onCallBack(list);
            //数据请求更新完毕，GooglePlay Core
            if (!isUpdate) {
                // Runs only on the first load: a value of 3 for FB_APP_UPDATE triggers the custom
                // upgrade, and any other value posts the Play Core update event.
                if (FBBase.GetLongValue(ParamValues.FB_APP_UPDATE) == 3) {
                    GameEntry.ActivityMgr().customUpgrade();
                } else {
                    GameEntry.Event().push(EventTrack.GooglePlayCore, "appUpdate");
                }
            }
        }
    }

    @Override
    public long getLongValue(String key) {
        return getLongValue(key, 0);
    }

    @Override
    public long getLongValue(String key, long def) {
        // Once the instance exists, the remote long always wins and def is discarded. Before that,
        // InterstitialCd falls back to 300 and BackToMainAd to 1, and any other key returns def.
        if (mFirebaseRemoteConfig != null) {
            def = mFirebaseRemoteConfig.getLong(key);
        } else {
            //未初始化FB情况下，取事件缺省值，可跑DEBUG模式
            if (key.equals("InterstitialCd")) {
                def = 300L;
            } else if (key.equals("BackToMainAd")) {//默认显示返回首页广告
                def = 1;
            }
        }
        return def;
    }

    @Override
    public double getDouble(String key) {
        // Before initialization every key reads as 0.
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getDouble(key);
        }
        return 0;
    }

    @Override
    public String getStrValue(String key) {
        // Before initialization every key reads as an empty string.
        return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(key) : "";
    }

    public void GetTestToken() {
        // Passing true forces a token refresh instead of returning a cached token; the result is
        // only written to the log.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                NFDebug.LogD("nf_firebase", "FirebaseRemoteConfig Installation auth token: ", task.getResult().getToken());
            } else {
                NFDebug.LogD("nf_firebase", "FirebaseRemoteConfig Unable to get Installation auth token");
            }
        });
    }
}
