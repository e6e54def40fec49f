/*
 * Connects the game's analytics layer to the Singular SDK through a single lazily created instance
 * that registers itself as an adapter, starts the SDK from a configured key and secret, and
 * forwards events, purchases and ad revenue. Ad revenue arrives either as a JSON event or as an
 * AdRevenueData model. The model path first runs getReportRevenue, which may scale or drop the
 * amount. Both paths build a pooled SingularData that is recycled right after sending. Attribution
 * and deep link results become a one-way user property A, B or C through setUserProperty and are
 * passed to the optional callbacks.
 */
package com.nf.singular;

import android.app.Activity;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.nf.ad.data.AdRevenueData;
import com.nf.analytics.AnalyticsBase;
import com.nf.analytics.model.AnalyticsModel;
import com.nf.cinterface.CallBackObj;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.model.NFAttributionData;
import com.nf.model.NFDeepLinkData;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFBundle;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.util.Objects;

import org.json.JSONException;

public class SingularMgr extends AnalyticsBase {

    /**
     * Holds the one instance created by getInstance; every static Init overload goes through it.
     */
    private static SingularMgr mSingularInstance;

    /**
     * Resolves to the three-argument overload, so no deep link listener or attribution callback is
     * set.
     */
    public static void Init() {
        Init(null, null, null);
    }

    public static void Init(String deepLinkKey) {
        Init(deepLinkKey, null, null);
    }

    public static void Init(String deepLinkKey, CallBackObj deepLink) {
        getInstance().init(deepLinkKey, deepLink, null);
    }

    public static void Init(CallBackObj deepLink) {
        getInstance().init(null, deepLink, null);
    }

    public static void Init(String deepLinkKey, CallBackObj deepLink, CallBackObj attributionCallback) {
        getInstance().init(deepLinkKey, deepLink, attributionCallback);
    }

    /**
     * Both callbacks are stored before init checks the key, secret and activity. They are kept
     * even when init returns early, but the SDK listeners that would call them are then never
     * registered.
     */
    private CallBackObj mCallBackObj;
    private CallBackObj mAttributionCallBack;
    public SingularMgr() {
        logVersionName("nf_singular", "com.nf.singular.BuildConfig");
    }

    /**
     * The first call also registers the instance in the adapter list under nf_singular, which is
     * how onEvent and onRevenue calls reach it. Later calls return the same object.
     */
    protected static SingularMgr getInstance() {
        if (mSingularInstance == null) {
            mSingularInstance = new SingularMgr();
            GameEntry.Adapter().addAdapters("nf_singular", mSingularInstance);
        }
        return mSingularInstance;
    }

    /**
     * A non-empty deepLinkKey becomes the dt_id global property alongside app_version.
     */
    protected void init(String deepLinkKey, CallBackObj deepLink, CallBackObj attributionCallback) {
        this.mCallBackObj = deepLink;
        this.mAttributionCallBack = attributionCallback;

        String sdkKey = GameEntry.ConfigService().getOtherString("lib_singular_key");
        String sdkSecret = GameEntry.ConfigService().getOtherString("lib_singular_secret");

        Activity activity = this.getActivity();
        // A missing key or secret is checked before the activity, and either failure leaves the
        // SDK uninitialised with only an error log.
        if (NFString.IsNullOrEmpty(sdkKey)
                || NFString.IsNullOrEmpty(sdkSecret)) {
            NFDebug.LogE("nf_singular", "sdk_key or sdk_secret is null");
            return;
        }

        if (activity == null) {
            NFDebug.LogE("nf_singular", "init activity is null");
            return;
        }

        SingularConfig config = new SingularConfig(sdkKey, sdkSecret);
        config.withGlobalProperty("app_version", AppInfoUtil.getVersionName(),true);
        if (!NFString.IsNullOrEmpty(deepLinkKey)) {
            config.withGlobalProperty("dt_id", deepLinkKey, true);
        }

        // set attribution listener
        config.withSingularDeviceAttribution(singularDeviceAttribution -> {
            // Runs when the SDK reports attribution. The callback receives an NFAttributionData
            // with no network when the map has no network key. A non-empty network other than
            // Organic marks the user as C, and any present network is pushed to two trackers and
            // saved under UserAttribution.
            NFDebug.LogD("nf_singular", "Attribution=", NFDebug.LogStr(singularDeviceAttribution));
            NFAttributionData attributionData = new NFAttributionData();
            if (singularDeviceAttribution.containsKey("network")) {
                String network = singularDeviceAttribution.get("network").toString();
                if(!NFString.IsNullOrEmpty(network)
                        && !network.equals("Organic"))
                {
                    setUserProperty("C");
                }

                attributionData.mNetwork = network;
                GameEntry.Event().push(EventTrack.DataTower, "UserPropertiesOnceModelBase", attributionData);
                GameEntry.Event().push(EventTrack.ShuShuEvent, "UserPropertiesOnceModelBase", attributionData);

                GameEntry.Database().updateSettingStringValue(ParamValues.UserAttribution, network);
            }

            if (mAttributionCallBack != null) {
                mAttributionCallBack.onCallBack(attributionData);
            }
        });

        // set deeplink listener
        if(mCallBackObj != null)
        {
            // The deep link listener is registered only when a deep link callback was given.
            // Registering it records A first, and a later resolved link or paid attribution may
            // raise that to B or C.
            setUserProperty("A");

            config.withSingularLink(activity.getIntent(), new SingularLinkHandler() {
                @Override
                public void onResolved(SingularLinkParams singularLinkParams) {
                    NFDeepLinkData data = new NFDeepLinkData();
                    data.mDeeplink = singularLinkParams.getDeeplink();
                    data.mPassthrough = singularLinkParams.getPassthrough();
                    data.mIsDeferred = singularLinkParams.isDeferred();

                    // The callback runs before the user property is raised to B.
                    mCallBackObj.onCallBack(data);
                    NFDebug.LogD("nf_singular", "onResolved: ", NFDebug.LogStr(data));
                    setUserProperty("B");
                }
            }, 10L);
        }

        // OAID collection is enabled only when this config value is exactly 1.
        if(GameEntry.ConfigService().getOtherStrToInt("lib_singular_OAID") == 1) {
            config.withOAIDCollection();
        }

        // Init the Singular SDK.
        Singular.init(activity, config);
        // Tracking that was stopped earlier is resumed, so a successful init leaves tracking
        // running.
        if (Singular.isAllTrackingStopped()) {
            Singular.resumeAllTracking();
        }
    }

    /**
     * Writes the UserAB property only when nothing is stored yet or when A is being replaced by B
     * or C. Example: stored A with value B writes B, but stored B with value C writes nothing, so
     * B and C are final. The bundle goes to three trackers, is recycled, and the new value is
     * saved for later comparisons.
     */
    private void setUserProperty(String value)
    {
        String proKey = ParamValues.UserAB;
        String userAB = NFSetting.GetString(proKey);

        if( NFString.IsNullOrEmpty(userAB) ||
                (userAB.equals("A")
                        && (value.equals("B")
                        || value.equals("C")))) {
            NFBundle userProperties = NFBundle.Create(proKey, value);
            GameEntry.Event().push(EventTrack.FirebaseEvent, "UserPropertiesNBundle", userProperties);
            GameEntry.Event().push(EventTrack.DataTower, "UserPropertiesNBundle", userProperties);
            GameEntry.Event().push(EventTrack.ShuShuEvent, "UserPropertiesNBundle", userProperties);

            userProperties.recycle();

            NFSetting.SetString(proKey, value);
        }
    }

    @Override
    public void onEvent(JSONObject params) {
        // Only the ad revenue event is forwarded here, and this path skips the getReportRevenue scaling
        // and threshold.
        if(params != null)
        {
            String keyName = ParamValues.OnEvent;
            String eventName = ParamValues.AdRevenue;
            // Other event names in this map are ignored. The revenue is read with getDouble and
            // passed on without a zero check.
            if(params.containsKey(keyName) && Objects.equals(params.getString(keyName), eventName))
            {
                OnAddRevenueData(
                        params.getString("adPlatform"),
                        params.getString("currency"),
                        params.getDouble("revenue"),
                        params.getString("adUnitId"),
                        params.getString("adGroupId"),
                        params.getString("networkName"),
                        params.getString("adType"),
                        params.getString("impressionId"),
                        params.getString("adPlacementName"));
            }
        }
    }

    @Override
    public void onEvent(AnalyticsModel params) {
        if (params == null) {
            return;
        }

        // Only models whose eventType is AdRevenue are cast to AdRevenueData; any other model is
        // ignored.
        if(Objects.equals(params.eventType, "AdRevenue")) {
            AdRevenueData data = (AdRevenueData) params;
            OnAddRevenueData(data);
        }
    }

    @Override
    public void onEvent(String eventName) {
        Singular.event(eventName);
    }

    @Override
    public void onEvent(String eventName, String key, String value) {
        try {
            // A one-entry JSON object carries the single key and value as event attributes.
            org.json.JSONObject jsonParams = new org.json.JSONObject();
            jsonParams.put(key, value);

            Singular.eventJSON(eventName, jsonParams);
        } catch (JSONException e) {
            NFDebug.LogE("nf_singular", e);
        }
    }

    @Override
    public void onEvent(String eventName, org.json.JSONObject jsonParams) {
        Singular.eventJSON(eventName, jsonParams);
    }

    @Override
    public void onRevenue(String currency, double amount, Object payment) {
        NFDebug.LogD("nf_singular", "currency=", currency, "amount=", NFDebug.LogStr(amount));
        Singular.revenue(currency, amount, payment);
    }

    @Override
    public void onCustomRevenue(String currency, String productSKU, double unitPrice, Object payment) {
        Singular.customRevenue(currency, productSKU, unitPrice, payment);
    }

    /**
     * Unlike the model overload, networkName is set even when empty, while every other optional
     * field is added only when non-empty. The pooled data is recycled after Singular.adRevenue, so
     * it must not be held afterwards.
     */
    public void OnAddRevenueData(String ad_platform,
                                 String ad_currency,
                                 double ad_revenue,
                                 String adUnitId, String adGroupId,
                                 String networkName, String adType,
                                 String impressionId,
                                 String placementName
                                 ) {
        SingularData data = SingularData.Create();
        data.setSingularAdData(ad_platform, ad_currency, ad_revenue);
        if(!NFString.IsNullOrEmpty(adUnitId))
        {
            data.withAdUnitId(adUnitId);
        }
        if(!NFString.IsNullOrEmpty(adGroupId))
        {
            data.withAdGroupId(adGroupId);
        }
        data.withNetworkName(networkName);
        if(!NFString.IsNullOrEmpty(adType))
        {
            data.withAdType(adType);
        }
        if(!NFString.IsNullOrEmpty(impressionId))
        {
            data.withImpressionId(impressionId);
        }
        if(!NFString.IsNullOrEmpty(placementName))
        {
            data.withAdPlacementName(placementName);
        }

        if (NFDebug.IsDebug()) {
            NFDebug.LogD("nf_singular", data.GetSingularAdData().toString());
        }
        Singular.adRevenue(data.GetSingularAdData());

        data.recycle();
    }

    public void OnAddRevenueData(AdRevenueData data) {
        // Zero or negative revenue is never reported, and that includes revenue zeroed by
        // getReportRevenue.
        double new_revenue = getReportRevenue(data.revenue);
        if (new_revenue <= 0.0) {
            NFDebug.LogD("nf_singular", "not report");
            return;
        }
        // Each field is added only when non-empty, and placementId exists only on this path.
        SingularData singularData = SingularData.Create();
        singularData.setSingularAdData(data.adPlatform, data.currency, new_revenue);
        if(!NFString.IsNullOrEmpty(data.adUnitId))
        {
            singularData.withAdUnitId(data.adUnitId);
        }
        if(!NFString.IsNullOrEmpty(data.adGroupId))
        {
            singularData.withAdGroupId(data.adGroupId);
        }
        if(!NFString.IsNullOrEmpty(data.networkName))
        {
            singularData.withNetworkName(data.networkName);
        }
        if(!NFString.IsNullOrEmpty(data.adType))
        {
            singularData.withAdType(data.adType);
        }
        if(!NFString.IsNullOrEmpty(data.impressionId))
        {
            singularData.withImpressionId(data.impressionId);
        }
        if(!NFString.IsNullOrEmpty(data.placementId))
        {
            singularData.withPlacementId(data.placementId);
        }
        if(!NFString.IsNullOrEmpty(data.adPlacementName))
        {
            singularData.withAdPlacementName(data.adPlacementName);
        }

        if (NFDebug.IsDebug()) {
            NFDebug.LogD("nf_singular", singularData.GetSingularAdData().toString());
        }
        Singular.adRevenue(singularData.GetSingularAdData());

        // Recycling clears the payload and returns the object to the pool for the next revenue
        // event.
        singularData.recycle();
    }

    /**
     * Parsed revenue rule, read from FBBase on first use and then cached. It stays null while
     * FBBase is missing or the string is empty, and loading is retried on the next call.
     */
    JSONObject dicValue;

    // Scales the revenue by ecpm_value1, or drops it when its eCPM does not exceed ecpm_value2.
    private double getReportRevenue(double revenue) {
        if (null == dicValue && GameEntry.FBBase()!=null) {
            String jsonStr = GameEntry.FBBase().getStrValue(ParamValues.FB_EM_Revenue_Value);
            if(!jsonStr.isEmpty())
            {
                dicValue = JSON.parseObject(jsonStr);
            }
        }

        if (null != dicValue) {
            double ecpm_value1 = 0.0;
            if (dicValue.containsKey(ParamValues.Ecpm_value1)) {
                ecpm_value1 = dicValue.getDouble(ParamValues.Ecpm_value1);
            }
            double ecpm_value2 = 0.0;
            if (dicValue.containsKey(ParamValues.Ecpm_value2)) {
                ecpm_value2 = dicValue.getDouble(ParamValues.Ecpm_value2);
            }

            // Example: revenue 0.002 with ecpm_value1 1.5 becomes 0.003, and ecpm_value2 is not
            // read. With ecpm_value1 0 and ecpm_value2 5, the eCPM is 0.002 × 1000 = 2, which is
            // not above 5, so 0 is returned and the caller drops the event. Revenue 0.01 gives an
            // eCPM of 10 and is kept unchanged.
            if (ecpm_value1 > 0.0) {
                revenue = revenue * ecpm_value1;
            } else if (ecpm_value2 > 0.0) {
                double ecpm = revenue * 1000;
                if (ecpm > ecpm_value2) {
                } else {
                    revenue = 0.0;
                }
            }
        }
        return revenue;
    }
}
