/*
 * Routes the game's ad calls to the adapter that serves each type and keeps the data those calls
 * depend on. The scene table maps cp place ids to slot indexes and is read from the configuration
 * on the first place-id lookup. Remote config feeds ad objects through AddAdObject and per-type
 * mediation data through paraAdMediatedPlatformData, which pushes that data straight into the
 * units of the registered adapters. A load requested before the adapter has ad units is parked as
 * a mark under "type_idx". The string overloads parse the game's JSON into an AdParam and then
 * follow the same path.
 */
package com.nf.ad;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.nf.ad.base.AdBase;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.AdConfigData;
import com.nf.ad.data.AdObject;
import com.nf.ad.data.AdParam;
import com.nf.ad.data.AdRemoteData;
import com.nf.ad.data.NFAdSceneParam;
import com.nf.analytics.FBBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.NFBundle;
import com.nf.util.NFFactory;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game-facing ad front (GameEntry.AdManager()). It keeps the ad scene table of the
 * configuration, the ad objects and mediation data given by remote config and the pending load
 * marks, and hands every ad call to the ad adapter: "nf_odeeo" for types 201-204, "nf_ad" for all
 * other types.
 */
public class AdManager {
    private static final String TAG = "nf_ad";

    /** The scene table by cp place id, read from the configuration's "AdScene" section. */
    private Map<String, NFAdSceneParam> mSceneMap = null;
    /** The ad objects of the remote "*_ad_json" values. */
    private final List<AdObject> mAdObjects = new CopyOnWriteArrayList<>();
    /** Pending load marks by "type_idx". */
    private final Map<String, AdParam> mLoadAdParams = new ConcurrentHashMap<>();

    /**
     * The name of an ad type code for logs and analytics. Unknown codes give the number as text.
     */
    public static String getAdTypeName(int type) {
        // Codes 6, 10 and 11 have no name here, so they log as plain numbers. For example, 4 gives
        // "RewardVideo" and 200 gives "200".
        switch (type) {
            case 1:
                return "Banner_Top";
            case 2:
                return "Banner_Bottom";
            case 3:
                return "Interstitial";
            case 4:
                return "RewardVideo";
            case 5:
                return "Native";
            case 7:
                return "Splash";
            case 8:
                return "Banner_Native";
            case 9:
                return "Banner_Native_Top";
            case 12:
                return "RewardVideo_Int";
            case 13:
                return "Interstitial_Group";
            case 14:
                return "Interstitial_Graphic";
            case 15:
                return "StarFavor_Splash";
            case 16:
                return "Collapsible_Banner";
            case 17:
                return "Collapsible_Banner_Top";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * Sends one ad action of the game's placement ("impression" with its revenue) to the Firebase
     * adapter as the event "nf_ad_" + action: nf_type, nf_value (the place id), value (the
     * revenue), impression_num, and each entry of the game's custom JSON object.
     */
    public static void adTrack(int type, String placeId, String action, String customJson, double ltv, int impressionNum) {
        // Without a registered Firebase adapter, the action is dropped and nothing is logged.
        FBBase fb = GameEntry.FBBase();
        if (fb == null) {
            return;
        }
        String eventName = "nf_ad_" + action;
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_type, getAdTypeName(type));
        bundle.mEventName = eventName;
        // A null place id is sent as an empty value, so the key is always present.
        bundle.putBundle(ParamValues.d_str_value, placeId == null ? "" : placeId);
        bundle.putBundle("value", ltv);
        bundle.putBundle("impression_num", impressionNum);
        if (!NFString.IsNullOrEmpty(customJson)) {
            try {
                // fastjson2 returns decimal numbers as BigDecimal, so they are passed on as
                // doubles. For example, {"level":3,"gem":1.5} adds level 3 as parsed and gem 1.5
                // as a double.
                for (Map.Entry<String, Object> entry : JSON.parseObject(customJson).entrySet()) {
                    Object value = entry.getValue();
                    bundle.putObject(entry.getKey(), value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : value);
                }
            } catch (Exception e) {
                // A parse failure adds no custom entries, and the event below is still sent with
                // the fixed ones.
                NFDebug.LogE(TAG, "adTrack()=> bad custom json: " + customJson);
            }
        }
        fb.onEvent(eventName, bundle);
        // The bundle is recycled right after the send, so the adapter must not keep it beyond
        // onEvent.
        bundle.recycle();
    }

    /** The "nf_ad" adapter, or null. */
    public AdBase getAdBase() {
        return GameEntry.Adapter().getAdBase("nf_ad");
    }

    private AdBase getAdBase(int type) {
        // Types 201 through 204 go to "nf_odeeo", while 200, 205 and 4 go to "nf_ad". Either
        // lookup gives null when that adapter is not registered.
        if (type >= 201 && type <= 204) {
            return GameEntry.Adapter().getAdBase("nf_odeeo");
        }
        return getAdBase();
    }

    /*******************************************************************************************************************
     * Scene table
     ******************************************************************************************************************/

    /**
     * Reads the scene table: "AdScene": {"Values":[{"Idx":1,"palaceId":"rv_revive","adType":4,
     * "Value":"revive"}, ...]}, one row per cp place id.
     */
    public void setAdSceneData() {
        // The table is built in a fresh map and assigned whole at the end, so a reader sees either
        // the old table or the finished new one.
        Map<String, NFAdSceneParam> map = new ConcurrentHashMap<>();
        JSONObject config = GameEntry.ConfigService().getConfig();
        JSONObject section = config != null ? config.getJSONObject("AdScene") : null;
        JSONArray values = section != null ? section.getJSONArray(ParamValues.Values) : null;
        // A missing configuration, section or Values array leaves the table empty but non-null, so
        // getParamIdx does not read it again.
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                NFAdSceneParam scene = values.getObject(i, NFAdSceneParam.class);
                // Rows without a palaceId are skipped, and when a palaceId repeats, the later row
                // wins.
                if (scene != null && scene.palaceId != null) {
                    map.put(scene.palaceId, scene);
                }
            }
        }
        mSceneMap = map;
        NFDebug.LogD(TAG, "setAdSceneData()=> scenes: ", NFDebug.LogStr(map.size()));
    }

    /** The scene table by cp place id; null while it is not read or empty. */
    public Map<String, NFAdSceneParam> getSceneMap() {
        // An empty table is reported as null too, so callers need only one check.
        return mSceneMap == null || mSceneMap.isEmpty() ? null : mSceneMap;
    }

    /** The scene of a cp place id, or null for a null or unknown id. */
    public NFAdSceneParam getParamIdx(String placeId) {
        // Only the first lookup reads the table. After that it is reread only when setAdSceneData
        // is called again.
        if (mSceneMap == null) {
            setAdSceneData();
        }
        return placeId == null ? null : mSceneMap.get(placeId);
    }

    /*******************************************************************************************************************
     * Remote ad objects and mediation data
     ******************************************************************************************************************/

    /** Adds the rows (AdConfigData) of a remote "*_ad_json" value: one row or an array of rows. */
    public void AddAdObject(String json) {
        if (NFString.IsNullOrEmpty(json)) {
            return;
        }
        try {
            // A value that starts with "[" after trimming is an array of rows, and anything else
            // is one row. Parsing finishes before any row is added, so a parse error adds nothing.
            List<AdConfigData> rows = json.trim().startsWith("[")
                    ? JSON.parseArray(json, AdConfigData.class) : List.of(JSON.parseObject(json, AdConfigData.class));
            for (AdConfigData data : rows) {
                AdObject obj = new AdObject();
                obj.mAdConfigData = data;
                // Rows are appended and never replaced. The same row sent twice gives two objects,
                // and the lookups below return the first one.
                mAdObjects.add(obj);
                NFDebug.LogD(TAG, "AddAdObject()=> ", getAdTypeName(data.AdType), " idx:", data.AdIdx, " place:", data.CpPlaceId);
            }
        } catch (Exception e) {
            NFDebug.LogE(TAG, "AddAdObject()=> bad json: " + json);
        }
    }

    /** The ad object of slot idx of an ad type, or null. */
    public AdObject getAdObjectByIdx(int type, int idx) {
        // Matches the type, and the index as text: idx 2 matches AdIdx "2" but not "02".
        for (AdObject obj : mAdObjects) {
            if (obj.mAdConfigData.AdType == type && String.valueOf(idx).equals(obj.mAdConfigData.AdIdx)) {
                return obj;
            }
        }
        return null;
    }

    /** True when a remote ad object names this cp place id. */
    public boolean checkRemoteAd(String placeId) {
        // A null or empty id never counts as remote.
        if (NFString.IsNullOrEmpty(placeId)) {
            return false;
        }
        for (AdObject obj : mAdObjects) {
            if (placeId.equals(obj.mAdConfigData.CpPlaceId)) {
                return true;
            }
        }
        return false;
    }

    /** Called when a full-screen ad of a placement closes. */
    public void noteAdData(int type, String placeId) {
        NFDebug.LogD(TAG, "NoteAdData()=> ", getAdTypeName(type), " ", placeId);
    }

    /**
     * Gives each ad unit its AdRemoteData from the remote "ad_mediated_platform_data" value, an
     * object keyed by ad type: {"3":{"preload":2,"cd_time":30}}. With null, the value stored by
     * the Firebase adapter is read.
     */
    public void paraAdMediatedPlatformData(String json) {
        if (json == null) {
            FBBase fb = GameEntry.FBBase();
            // With no Firebase adapter there is nothing to read, and the call ends.
            json = fb != null ? fb.getStrValue(ParamValues.Remote_AdMediatedPlatform) : null;
        }
        if (NFString.IsNullOrEmpty(json)) {
            return;
        }
        try {
            JSONObject data = JSON.parseObject(json);
            // Only the units of these two adapters take mediation data. An adapter that is not
            // registered, or that has no ad map, is skipped.
            for (String name : new String[]{"nf_ad", "nf_odeeo"}) {
                AdBase adBase = GameEntry.Adapter().getAdBase(name);
                if (adBase == null || adBase.getAdMap() == null) {
                    continue;
                }
                for (AdInterface ad : adBase.getAdMap().values()) {
                    // The unit's type as text is the key, so a unit of type 3 takes
                    // {"preload":2,"cd_time":30} from the example above. A unit whose type is
                    // absent keeps what it had.
                    JSONObject item = data.getJSONObject(String.valueOf(ad.mType));
                    if (item != null) {
                        ad.setAdRemoteData(item.to(AdRemoteData.class));
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops the pass, and units already given data keep it.
            NFDebug.LogE(TAG, "ParaAdMediatedPlatformData()=> bad json: " + json);
        }
    }

    /*******************************************************************************************************************
     * Pending load marks
     ******************************************************************************************************************/

    /** The pending load mark of slot "type_idx", or null. */
    public Object getLoadAdParam(String key) {
        return key == null ? null : mLoadAdParams.get(key);
    }

    /**
     * Removes the mark of a slot and recycles it. A null key, or a slot without a mark, does
     * nothing.
     */
    public void deleLoadAdParam(String key) {
        AdParam param = key == null ? null : mLoadAdParams.remove(key);
        if (param != null) {
            param.Recycle();
        }
    }

    /*******************************************************************************************************************
     * Ad calls
     ******************************************************************************************************************/

    public boolean checkConfigAd(AdParam param) {
        // Returns false when the request is null or the adapter for its type is not registered.
        AdBase adBase = param == null ? null : getAdBase(param.mType);
        return adBase != null && adBase.checkConfigAd(param);
    }

    /**
     * Shows the ad of this request and returns whether it was ready; false means there is no ad
     * (the splash then closes). The show is handed on even when nothing is ready, so the ad unit
     * reports the failure or shows once its ad arrives.
     */
    public boolean showConfigAd(AdParam param) {
        AdBase adBase = param == null ? null : getAdBase(param.mType);
        if (adBase == null) {
            return false;
        }
        // Readiness is taken before the show is handed on, so the result reflects the state in
        // which the show started.
        boolean isReady = adBase.checkConfigAd(param);
        adBase.showConfigAd(param);
        return isReady;
    }

    /**
     * Preloads the ad of this request. While the adapter has no ad objects yet, a pending load mark
     * is kept under "type_idx"; the adapter initialises that ad when it starts its ad units.
     */
    public void onLoadConfigAd(AdParam param) {
        if (param == null) {
            return;
        }
        AdBase adBase = getAdBase(param.mType);
        // With no adapter, or with an adapter whose ad map is null or empty, the request cannot
        // reach a unit yet and is parked instead.
        if (adBase == null || adBase.getAdMap() == null || adBase.getAdMap().isEmpty()) {
            NFAdSceneParam scene = getParamIdx(param.mCpPlaceId);
            // The slot index comes from the scene table, and is 1 when the place id is unknown.
            // For example, type 4 with a scene of Idx 2 gives "4_2", and an unknown place id gives
            // "4_1".
            String key = param.mType + "_" + (scene != null ? scene.Idx : 1);
            // Only the newest request per slot is kept, because an older mark is removed and
            // recycled first. The mark stored is what cloneAdParam returns, not the caller's
            // object.
            deleLoadAdParam(key);
            mLoadAdParams.put(key, param.cloneAdParam());
            return;
        }
        adBase.onLoadConfigAd(param);
    }

    public void closeConfigAd(AdParam param) {
        // A null request or an unregistered adapter makes the close a no-op.
        AdBase adBase = param == null ? null : getAdBase(param.mType);
        if (adBase != null) {
            adBase.closeConfigAd(param);
        }
    }

    /** The game's request text is an AdParam in JSON ({"mType":4,"mCpPlaceId":"rv_revive",...}). */
    private static AdParam parseAdParam(String params) {
        try {
            // Any failure is logged and turned into null, which the AdParam overloads treat as no
            // request: checks and shows give false, and loads and closes do nothing.
            return NFFactory.CreatorModel(params, AdParam.class);
        } catch (Exception e) {
            NFDebug.LogE(TAG, "ParseAdParam()=> bad json: " + params);
            return null;
        }
    }

    public boolean showConfigAd(String params) {
        return showConfigAd(parseAdParam(params));
    }

    public void closeConfigAd(String params) {
        closeConfigAd(parseAdParam(params));
    }

    public void onLoadConfigAd(String params) {
        onLoadConfigAd(parseAdParam(params));
    }

    public boolean checkConfigAd(String params) {
        return checkConfigAd(parseAdParam(params));
    }

    @SuppressWarnings("deprecation")
    public void onLoadAd(int type, String placeId) {
        // The type alone chooses the adapter, as it does for the AdParam calls, and a missing
        // adapter makes this a no-op.
        AdBase adBase = getAdBase(type);
        if (adBase != null) {
            adBase.onLoadAD(type, placeId);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean checkAd(int type, String placeId) {
        AdBase adBase = getAdBase(type);
        return adBase != null && adBase.checkAD(type, placeId);
    }

    @SuppressWarnings("deprecation")
    public void showAd(int type, String placeId) {
        AdBase adBase = getAdBase(type);
        if (adBase != null) {
            adBase.showAd(type, placeId);
        }
    }

    @SuppressWarnings("deprecation")
    public void showAd(int type, String placeId, int x, int y) {
        AdBase adBase = getAdBase(type);
        if (adBase != null) {
            adBase.showAd(type, placeId, x, y);
        }
    }

    @SuppressWarnings("deprecation")
    public void closeAd(int type) {
        AdBase adBase = getAdBase(type);
        if (adBase != null) {
            adBase.closeAd(type);
        }
    }
}
