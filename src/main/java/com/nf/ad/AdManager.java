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
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;
import com.nf.util.evaluator.NFEvaluator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game-facing ad front (GameEntry.AdManager()). It keeps the ad scene table, the ad object
 * table and the pending load marks, applies the remote placement rules, and hands every ad call
 * to the ad adapter: "nf_odeeo" for types 201-204, "nf_ad" for all other types.
 *
 * Tables, all read from the SDK configuration (GameEntry.ConfigService().getConfig()):
 * - "AdScene": {"Values":[{"Idx":1,"palaceId":"rv_revive","adType":4,"Value":"revive"}, ...]}.
 *   One row per cp place id. Idx is the 1-based slot of that type ("type_idx" key, as AdBase
 *   builds it), Value is the scene name (AdBase.getPlaceScene).
 * - "AdObject": {"Values":[AdConfigData rows]}. Remote "*_ad_json" values (AddAdObject) add
 *   rows, or replace rows with the same key. A row with a CpPlaceId holds the remote rules of that
 *   placement; a row without one (AdType + AdIdx only) describes the slot "AdType_AdIdx"
 *   (RefreshTime). Only rows with Status 1 take effect.
 *
 * The rules of a placement row (seconds throughout): ProtectionTime, no ad until this long after
 * the first open; CdTime, this long after the placement's last close; Total, at most this many
 * closes a calendar day; ConditionCode (NFConditionType) with an Evaluator expression over the
 * request's value, e.g. "#{GameCount} >= 3". A placement with such a row is governed by these
 * rules alone: checkRemoteAd answers true for it, so the ad units skip their generic new-user and
 * cool-down checks, and this class checks the rules before it forwards a check or a show.
 */
public class AdManager {
    private static final String TAG = "nf_ad";
    /** Section of the configuration that holds the ad scene table. */
    private static final String SECTION_AD_SCENE = "AdScene";
    /** Section of the configuration that holds the ad object (AdConfigData) table. */
    private static final String SECTION_AD_OBJECT = "AdObject";
    private static final String KEY_VALUES = "Values";

    private static final String NOTE_TIME = "nf_ad_note_time_";
    private static final String NOTE_NUM = "nf_ad_note_num_";
    private static final String NOTE_DAY = "nf_ad_note_day_";

    private final Object mLock = new Object();
    private volatile boolean mIsSceneLoaded = false;
    private volatile boolean mIsObjectLoaded = false;
    private final Map<String, NFAdSceneParam> mSceneMap = new ConcurrentHashMap<>();
    /** All rows, by row key (Idx, or AdType_AdIdx_CpPlaceId), in load order. */
    private final Map<String, AdObject> mAdObjects = new LinkedHashMap<>();
    /** Active slot rows by "type_idx"; replaced whole on every change. */
    private volatile Map<String, AdObject> mSlotObjects = new LinkedHashMap<>();
    /** Active placement rows by cp place id; replaced whole on every change. */
    private volatile Map<String, AdObject> mPlaceObjects = new LinkedHashMap<>();
    /** Pending load marks by "type_idx"; each holds its own AdParam copy. */
    private final Map<String, AdParam> mLoadAdParams = new ConcurrentHashMap<>();

    /** Last mediation data given by remote config, and the last text parsed with its result. */
    private String mMediatedJson = null;
    private String mParsedMediatedJson = null;
    private JSONObject mMediatedData = null;

    public AdManager() {
    }

    /*******************************************************************************************************************
     * Static helpers
     ******************************************************************************************************************/

    /**
     * The name of an ad type code for logs and analytics. Unknown codes give the number as text.
     */
    public static String getAdTypeName(int type) {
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
            case 201:
            case 202:
            case 203:
            case 204:
                return "Odeeo_" + type;
            default:
                return String.valueOf(type);
        }
    }

    /**
     * Records one ad action (AdInterface sends "impression" with the revenue of types 3 and 4) as
     * the analytics event "nf_ad_" + action through the Firebase adapter, when there is one:
     * nf_type = type name, nf_value = place id, value = ltv (when positive), impression_num, plus
     * each top-level entry of the game's custom JSON (text that is not a JSON object is sent as
     * custom_json). The bundle is recycled after the call.
     */
    public static void adTrack(int type, String placeId, String action, String customJson, double ltv, int impressionNum) {
        FBBase fb = GameEntry.FBBase();
        if (fb == null) {
            NFDebug.LogD(TAG, "adTrack()=> no firebase adapter, ", action, " not sent");
            return;
        }
        String eventName = "nf_ad_" + (NFString.IsNullOrEmpty(action) ? "track" : action);
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_type, getAdTypeName(type));
        bundle.mEventName = eventName;
        bundle.putBundle(ParamValues.d_str_value, placeId == null ? "" : placeId);
        if (ltv > 0) {
            bundle.putBundle("value", ltv);
        }
        bundle.putBundle("impression_num", impressionNum);
        if (!NFString.IsNullOrEmpty(customJson)) {
            JSONObject custom = null;
            try {
                Object parsed = JSON.parse(customJson);
                if (parsed instanceof JSONObject) {
                    custom = (JSONObject) parsed;
                }
            } catch (Exception e) {
                custom = null;
            }
            if (custom != null) {
                for (Map.Entry<String, Object> entry : custom.entrySet()) {
                    bundle.putObject(entry.getKey(), toBundleValue(entry.getValue()));
                }
            } else {
                bundle.putBundle("custom_json", customJson);
            }
        }
        fb.onEvent(eventName, bundle);
        bundle.recycle();
    }

    private static Object toBundleValue(Object value) {
        if (value instanceof BigDecimal || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof BigInteger || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String) {
            return value;
        }
        return value instanceof JSONObject || value instanceof JSONArray ? JSON.toJSONString(value) : value.toString();
    }

    /*******************************************************************************************************************
     * Adapters
     ******************************************************************************************************************/

    /** The "nf_ad" adapter (the one that owns the ad inspector), or null. */
    public AdBase getAdBase() {
        return GameEntry.Adapter().getAdBase("nf_ad");
    }

    /** The adapter that serves an ad type: "nf_odeeo" for 201-204, "nf_ad" otherwise. */
    protected AdBase getAdBase(int type) {
        if (type >= 201 && type <= 204) {
            return GameEntry.Adapter().getAdBase("nf_odeeo");
        }
        return GameEntry.Adapter().getAdBase("nf_ad");
    }

    /*******************************************************************************************************************
     * Scene table
     ******************************************************************************************************************/

    /**
     * Loads the scene table and the ad object table from the configuration. Called by every ad
     * adapter's initActivity; the tables are read once, as soon as the configuration is there.
     */
    public void setAdSceneData() {
        loadConfigTables();
    }

    private void loadConfigTables() {
        if (mIsSceneLoaded && mIsObjectLoaded) {
            return;
        }
        JSONObject config = GameEntry.ConfigService().getConfig();
        if (config == null) {
            return;
        }
        synchronized (mLock) {
            if (!mIsSceneLoaded) {
                for (JSONObject row : rowsOf(config.get(SECTION_AD_SCENE))) {
                    NFAdSceneParam scene;
                    try {
                        scene = row.to(NFAdSceneParam.class);
                    } catch (Exception e) {
                        scene = null;
                    }
                    if (scene == null || NFString.IsNullOrEmpty(scene.palaceId)) {
                        NFDebug.LogW(TAG, "setAdSceneData()=> scene without palaceId skipped: ", row.toString());
                        continue;
                    }
                    if (scene.Idx <= 0) {
                        scene.Idx = 1;
                    }
                    mSceneMap.put(scene.palaceId, scene);
                }
                NFDebug.LogD(TAG, "setAdSceneData()=> scenes: ", String.valueOf(mSceneMap.size()));
                mIsSceneLoaded = true;
            }
            if (!mIsObjectLoaded) {
                addAdObjects(rowsOf(config.get(SECTION_AD_OBJECT)));
                mIsObjectLoaded = true;
            }
        }
    }

    /** The scene table by cp place id; null while no scene is configured. */
    public Map<String, NFAdSceneParam> getSceneMap() {
        loadConfigTables();
        return mSceneMap.isEmpty() ? null : mSceneMap;
    }

    /** The scene of a cp place id, or null for a null or unknown id. */
    public NFAdSceneParam getParamIdx(String placeId) {
        if (placeId == null) {
            return null;
        }
        loadConfigTables();
        return mSceneMap.get(placeId);
    }

    /*******************************************************************************************************************
     * Ad object table and remote rules
     ******************************************************************************************************************/

    /**
     * Adds the rows of a remote "*_ad_json" value: one row object, an array of rows, or
     * {"Values":[rows]}. A row replaces an earlier row with the same key.
     */
    public void AddAdObject(String json) {
        if (NFString.IsNullOrEmpty(json)) {
            return;
        }
        List<JSONObject> rows;
        try {
            Object parsed = JSON.parse(json);
            if (parsed instanceof JSONObject && !((JSONObject) parsed).containsKey(KEY_VALUES)) {
                rows = new ArrayList<>();
                rows.add((JSONObject) parsed);
            } else {
                rows = rowsOf(parsed);
            }
        } catch (Exception e) {
            NFDebug.LogE(TAG, "AddAdObject()=> bad json: " + e.getMessage());
            return;
        }
        loadConfigTables();
        synchronized (mLock) {
            addAdObjects(rows);
        }
    }

    private void addAdObjects(List<JSONObject> rows) {
        for (JSONObject row : rows) {
            AdConfigData data;
            try {
                data = row.to(AdConfigData.class);
            } catch (Exception e) {
                NFDebug.LogE(TAG, "AddAdObject()=> bad row: " + e.getMessage());
                continue;
            }
            if (data == null) {
                continue;
            }
            AdObject obj = new AdObject();
            obj.mAdConfigData = data;
            mAdObjects.put(rowKey(data), obj);
            NFDebug.LogD(TAG, "AddAdObject()=> ", rowKey(data), " status:", String.valueOf(data.Status));
        }
        rebuildIndexes();
    }

    private static String rowKey(AdConfigData data) {
        if (!NFString.IsNullOrEmpty(data.Idx)) {
            return data.Idx;
        }
        return data.AdType + "_" + slotIdx(data) + "_" + (data.CpPlaceId == null ? "" : data.CpPlaceId);
    }

    private static int slotIdx(AdConfigData data) {
        if (NFString.IsNullOrEmpty(data.AdIdx)) {
            return 1;
        }
        try {
            int idx = Integer.parseInt(data.AdIdx.trim());
            return idx > 0 ? idx : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void rebuildIndexes() {
        Map<String, AdObject> slots = new LinkedHashMap<>();
        Map<String, AdObject> slotFallback = new LinkedHashMap<>();
        Map<String, AdObject> places = new LinkedHashMap<>();
        for (AdObject obj : mAdObjects.values()) {
            AdConfigData data = obj.mAdConfigData;
            if (data.Status != 1) {
                continue;
            }
            String slotKey = data.AdType + "_" + slotIdx(data);
            if (NFString.IsNullOrEmpty(data.CpPlaceId)) {
                if (!slots.containsKey(slotKey)) {
                    slots.put(slotKey, obj);
                }
            } else {
                if (!places.containsKey(data.CpPlaceId)) {
                    places.put(data.CpPlaceId, obj);
                }
                if (data.AdType != 0 && !slotFallback.containsKey(slotKey)) {
                    slotFallback.put(slotKey, obj);
                }
            }
        }
        // A slot row (no place id) wins; otherwise the first placement row of that slot serves.
        for (Map.Entry<String, AdObject> entry : slotFallback.entrySet()) {
            if (!slots.containsKey(entry.getKey())) {
                slots.put(entry.getKey(), entry.getValue());
            }
        }
        mSlotObjects = slots;
        mPlaceObjects = places;
    }

    /** The active row of slot "type_idx", or null. */
    public AdObject getAdObjectByIdx(int type, int idx) {
        loadConfigTables();
        return mSlotObjects.get(type + "_" + idx);
    }

    /**
     * True when an active remote row governs this placement. Such a placement skips the ad
     * unit's generic new-user and cool-down checks, because its own rules replace them.
     */
    public boolean checkRemoteAd(String placeId) {
        if (NFString.IsNullOrEmpty(placeId)) {
            return false;
        }
        loadConfigTables();
        return mPlaceObjects.containsKey(placeId);
    }

    /** Whether the remote rules let this request go on; true for a placement without a row. */
    protected boolean checkRemoteRule(AdParam param) {
        if (param == null || NFString.IsNullOrEmpty(param.mCpPlaceId)) {
            return true;
        }
        loadConfigTables();
        AdObject obj = mPlaceObjects.get(param.mCpPlaceId);
        if (obj == null) {
            return true;
        }
        AdConfigData data = obj.mAdConfigData;
        String placeId = param.mCpPlaceId;
        long now = NFTimes.CurrentTimeMillis();
        if (data.ProtectionTime > 0) {
            long firstOpen = NFSetting.GetLong(ParamValues.S_First_Open_Time);
            if (firstOpen > 0 && now - firstOpen < data.ProtectionTime * 1000L) {
                NFDebug.LogD(TAG, "CheckRemoteRule()=> ", placeId, " in protection time");
                return false;
            }
        }
        if (data.CdTime > 0) {
            long last = NFSetting.GetLong(NOTE_TIME + placeId, 0L);
            if (last > 0 && now - last < data.CdTime * 1000L) {
                NFDebug.LogD(TAG, "CheckRemoteRule()=> ", placeId, " in cd time");
                return false;
            }
        }
        if (data.Total > 0 && getTodayNum(placeId) >= data.Total) {
            NFDebug.LogD(TAG, "CheckRemoteRule()=> ", placeId, " reached total ", String.valueOf(data.Total));
            return false;
        }
        if (!checkCondition(data, param, now)) {
            NFDebug.LogD(TAG, "CheckRemoteRule()=> ", placeId, " condition failed: ", data.Evaluator);
            return false;
        }
        return true;
    }

    /**
     * ConditionCode (NFConditionType) picks the request value the Evaluator expression is run on:
     * 50101 GameCount, 50102 Stage, 50301 RoundCount (from the AdParam), 50201 "Time" (seconds
     * since the first open), 50000 "Type" (the ad type). No code, no expression, or a code without
     * a request value (e.g. 50401 ecpm) lets the request pass.
     */
    private boolean checkCondition(AdConfigData data, AdParam param, long now) {
        if (NFString.IsNullOrEmpty(data.ConditionCode) || NFString.IsNullOrEmpty(data.Evaluator)) {
            return true;
        }
        int code;
        try {
            code = Integer.parseInt(data.ConditionCode.trim());
        } catch (NumberFormatException e) {
            NFDebug.LogW(TAG, "CheckRemoteRule()=> bad ConditionCode ", data.ConditionCode);
            return true;
        }
        switch (code) {
            case 50101:
                return NFEvaluator.GetBooleanResult(data.Evaluator, ParamValues.GameCount, param.mGameCount);
            case 50102:
                return NFEvaluator.GetBooleanResult(data.Evaluator, ParamValues.Stage, param.mStage);
            case 50301:
                return NFEvaluator.GetBooleanResult(data.Evaluator, ParamValues.RoundCount, param.mRoundCount);
            case 50201: {
                long firstOpen = NFSetting.GetLong(ParamValues.S_First_Open_Time);
                double seconds = firstOpen > 0 ? (now - firstOpen) / 1000.0 : 0;
                return NFEvaluator.GetBooleanResult(data.Evaluator, "Time", seconds);
            }
            case 50000:
                return NFEvaluator.GetBooleanResult(data.Evaluator, ParamValues.para_Type, param.mType);
            default:
                return true;
        }
    }

    /**
     * Notes a close of a full-screen ad (types 3, 14, 4, 12) for its placement: the time, for
     * CdTime, and today's count, for Total. Both are kept in NFSetting.
     */
    public void noteAdData(int type, String placeId) {
        if (NFString.IsNullOrEmpty(placeId)) {
            return;
        }
        try {
            int today = today();
            long num = NFSetting.GetLong(NOTE_DAY + placeId, 0L) == today ? NFSetting.GetLong(NOTE_NUM + placeId, 0L) : 0L;
            NFSetting.SetLong(NOTE_DAY + placeId, today);
            NFSetting.SetLong(NOTE_NUM + placeId, num + 1);
            NFSetting.SetLong(NOTE_TIME + placeId, NFTimes.CurrentTimeMillis());
            NFDebug.LogD(TAG, "NoteAdData()=> ", getAdTypeName(type), " ", placeId, " today:", String.valueOf(num + 1));
        } catch (Exception e) {
            NFDebug.LogE(TAG, e);
        }
    }

    private long getTodayNum(String placeId) {
        if (NFSetting.GetLong(NOTE_DAY + placeId, 0L) != today()) {
            return 0;
        }
        return NFSetting.GetLong(NOTE_NUM + placeId, 0L);
    }

    private static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /*******************************************************************************************************************
     * Mediation data (AdRemoteData)
     ******************************************************************************************************************/

    /**
     * Parses the remote "ad_mediated_platform_data" value and gives each ad unit its AdRemoteData
     * (preload count, cool-down seconds); AdInterface.setAdRemoteData keeps it only while the unit
     * is not initialised. The value is an object keyed by slot ("type_idx") or by ad type, e.g.
     * {"3":{"preload":2,"cd_time":30}}; the slot key wins. A missing preload is 2 and a missing
     * cd_time 0 (AdInterface's own defaults). With null (an ad unit asking), the last value given
     * is used, else the value stored by the Firebase adapter; the parsed text is cached.
     */
    public void paraAdMediatedPlatformData(String json) {
        JSONObject data;
        synchronized (mLock) {
            String source;
            if (json != null) {
                mMediatedJson = json;
                source = json;
            } else {
                source = mMediatedJson;
                if (source == null) {
                    FBBase fb = GameEntry.FBBase();
                    source = fb != null ? fb.getStrValue(ParamValues.Remote_AdMediatedPlatform) : null;
                }
            }
            if (NFString.IsNullOrEmpty(source)) {
                return;
            }
            if (!source.equals(mParsedMediatedJson)) {
                mParsedMediatedJson = source;
                try {
                    mMediatedData = JSON.parseObject(source);
                } catch (Exception e) {
                    mMediatedData = null;
                    NFDebug.LogE(TAG, "ParaAdMediatedPlatformData()=> bad json: " + e.getMessage());
                }
            }
            data = mMediatedData;
        }
        if (data == null) {
            return;
        }
        applyRemoteData(GameEntry.Adapter().getAdBase("nf_ad"), data, json != null);
        applyRemoteData(GameEntry.Adapter().getAdBase("nf_odeeo"), data, json != null);
    }

    private void applyRemoteData(AdBase adBase, JSONObject data, boolean isLog) {
        if (adBase == null || adBase.getAdMap() == null) {
            return;
        }
        for (Map.Entry<String, AdInterface> entry : adBase.getAdMap().entrySet()) {
            AdInterface ad = entry.getValue();
            if (ad == null) {
                continue;
            }
            Object value = data.get(entry.getKey());
            if (!(value instanceof JSONObject)) {
                value = data.get(String.valueOf(ad.mType));
            }
            if (!(value instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) value;
            AdRemoteData remote = new AdRemoteData();
            remote.mPreload = item.containsKey("preload") ? item.getIntValue("preload") : 2;
            remote.mcdTime = item.getDoubleValue("cd_time");
            ad.setAdRemoteData(remote);
            if (isLog) {
                NFDebug.LogD(TAG, "ParaAdMediatedPlatformData()=> ", entry.getKey(), " preload:", String.valueOf(remote.mPreload), " cd_time:", String.valueOf(remote.mcdTime));
            }
        }
    }

    /*******************************************************************************************************************
     * Pending load marks
     ******************************************************************************************************************/

    /** The pending load mark of slot "type_idx" (an AdParam copy), or null. */
    public Object getLoadAdParam(String key) {
        if (key == null) {
            return null;
        }
        return mLoadAdParams.get(key);
    }

    /** Drops the pending load mark of slot "type_idx". */
    public void deleLoadAdParam(String key) {
        if (key == null) {
            return;
        }
        AdParam old = mLoadAdParams.remove(key);
        if (old != null) {
            old.Recycle();
        }
    }

    private void putLoadAdParam(String key, AdParam param) {
        AdParam copy = param.cloneAdParam();
        AdParam old = mLoadAdParams.put(key, copy);
        if (old != null && old != copy) {
            old.Recycle();
        }
        NFDebug.LogD(TAG, "OnLoadConfigAd()=> ad objects not created yet, mark ", key);
    }

    /*******************************************************************************************************************
     * Config ad calls (AdParam)
     ******************************************************************************************************************/

    /** Fills the type from the scene table when the request leaves it 0. */
    private void fillParam(AdParam param) {
        if (param.mType == 0) {
            NFAdSceneParam scene = getParamIdx(param.mCpPlaceId);
            if (scene != null) {
                param.mType = scene.adType;
            }
        }
    }

    private int getPlaceIdx(String placeId) {
        NFAdSceneParam scene = getParamIdx(placeId);
        return scene != null && scene.Idx > 0 ? scene.Idx : 1;
    }

    private static boolean isFullScreen(int type) {
        return type == 3 || type == 4 || type == 12 || type == 14;
    }

    /** A full-screen request refused here is reported to the game as a failure. */
    private void refuse(AdBase adBase, int type, String placeId) {
        if (adBase != null && isFullScreen(type)) {
            adBase.OnFailed(type, placeId);
        }
    }

    /** Whether the ad of this request is ready (and its remote rules allow it). */
    public boolean checkConfigAd(AdParam param) {
        if (param == null) {
            return false;
        }
        fillParam(param);
        AdBase adBase = getAdBase(param.mType);
        if (adBase == null) {
            NFDebug.LogW(TAG, "CheckConfigAd()=> no adapter for ", getAdTypeName(param.mType));
            return false;
        }
        if (!checkRemoteRule(param)) {
            return false;
        }
        return adBase.checkConfigAd(param);
    }

    /**
     * Shows the ad of this request. Returns whether an ad was ready to show; false means there is
     * no ad (the splash callers then close the splash). The show is handed to the adapter even when
     * nothing is ready, so the ad unit reports the failure or completes a pending show itself.
     * A request refused by the remote rules is not handed on.
     */
    public boolean showConfigAd(AdParam param) {
        if (param == null) {
            return false;
        }
        fillParam(param);
        AdBase adBase = getAdBase(param.mType);
        if (adBase == null) {
            NFDebug.LogW(TAG, "ShowConfigAd()=> no adapter for ", getAdTypeName(param.mType));
            return false;
        }
        if (!checkRemoteRule(param)) {
            refuse(adBase, param.mType, param.mCpPlaceId);
            return false;
        }
        boolean isReady = adBase.checkConfigAd(param);
        NFDebug.LogD(TAG, "ShowConfigAd()=> ", getAdTypeName(param.mType), " ", param.mCpPlaceId, " ready:", String.valueOf(isReady));
        adBase.showConfigAd(param);
        return isReady;
    }

    /**
     * Preloads the ad of this request. Before the adapter has created its ad objects, a pending
     * load mark is kept under "type_idx" instead; the adapter initialises that ad once when it
     * starts its ad units (AdBase.initSubSdK) and deletes the mark.
     */
    public void onLoadConfigAd(AdParam param) {
        if (param == null) {
            return;
        }
        fillParam(param);
        AdBase adBase = getAdBase(param.mType);
        if (adBase == null || adBase.getAdMap() == null || adBase.getAdMap().isEmpty()) {
            putLoadAdParam(param.mType + "_" + getPlaceIdx(param.mCpPlaceId), param);
            return;
        }
        adBase.onLoadConfigAd(param);
    }

    public void closeConfigAd(AdParam param) {
        if (param == null) {
            return;
        }
        fillParam(param);
        AdBase adBase = getAdBase(param.mType);
        if (adBase != null) {
            adBase.closeConfigAd(param);
        }
    }

    /*******************************************************************************************************************
     * Config ad calls (the game's JSON text)
     ******************************************************************************************************************/

    /**
     * Reads the game's request text into a pooled AdParam: AdParam JSON ({"mType":4,
     * "mCpPlaceId":"rv_revive",...}); text that is not a JSON object is taken as the cp place id.
     * Returns null for empty or broken text. The caller recycles the result.
     */
    protected AdParam parseAdParam(String params) {
        if (NFString.IsNullOrEmpty(params)) {
            NFDebug.LogW(TAG, "ParseAdParam()=> params is empty");
            return null;
        }
        String text = params.trim();
        AdParam param = AdParam.Create();
        param.mGameCount = 0;
        param.mAdCustomPlatform = null;
        param.mIdx = 0;
        if (!text.startsWith("{")) {
            param.mCpPlaceId = text;
            return param;
        }
        JSONObject jo;
        try {
            jo = JSON.parseObject(text);
        } catch (Exception e) {
            NFDebug.LogE(TAG, "ParseAdParam()=> bad json: " + e.getMessage());
            param.Recycle();
            return null;
        }
        if (jo == null) {
            param.Recycle();
            return null;
        }
        param.mType = jo.getIntValue("mType");
        param.mCpPlaceId = jo.getString("mCpPlaceId");
        param.mValue = jo.getIntValue("mValue");
        param.mRoundCount = jo.getIntValue("mRoundCount");
        param.mStage = jo.getIntValue("mStage");
        param.mHeight = jo.getIntValue("mHeight");
        param.mWidth = jo.getIntValue("mWidth");
        param.mPosY = jo.getIntValue("mPosY");
        param.mPosX = jo.getIntValue("mPosX");
        param.mParamIdx = jo.getIntValue("mParamIdx");
        Object custom = jo.get("mCustomJson");
        if (custom instanceof JSONObject || custom instanceof JSONArray) {
            param.mCustomJson = JSON.toJSONString(custom);
        } else {
            param.mCustomJson = custom == null ? null : custom.toString();
        }
        param.mGameCount = jo.getIntValue("mGameCount");
        param.mAdCustomPlatform = jo.getString("mAdCustomPlatform");
        param.mIdx = jo.getIntValue("mIdx");
        return param;
    }

    public boolean showConfigAd(String params) {
        AdParam param = parseAdParam(params);
        if (param == null) {
            return false;
        }
        boolean ret = showConfigAd(param);
        param.Recycle();
        return ret;
    }

    public void closeConfigAd(String params) {
        AdParam param = parseAdParam(params);
        if (param == null) {
            return;
        }
        closeConfigAd(param);
        param.Recycle();
    }

    public void onLoadConfigAd(String params) {
        AdParam param = parseAdParam(params);
        if (param == null) {
            return;
        }
        onLoadConfigAd(param);
        param.Recycle();
    }

    public boolean checkConfigAd(String params) {
        AdParam param = parseAdParam(params);
        if (param == null) {
            return false;
        }
        boolean ret = checkConfigAd(param);
        param.Recycle();
        return ret;
    }

    /*******************************************************************************************************************
     * Direct ad calls (type + cp place id)
     ******************************************************************************************************************/

    private boolean checkRemoteRule(int type, String placeId) {
        if (!checkRemoteAd(placeId)) {
            return true;
        }
        AdParam param = AdParam.Create();
        param.mType = type;
        param.mCpPlaceId = placeId;
        param.mGameCount = 0;
        param.mIdx = 0;
        boolean ret = checkRemoteRule(param);
        param.Recycle();
        return ret;
    }

    @SuppressWarnings("deprecation")
    public void onLoadAd(int type, String placeId) {
        AdBase adBase = getAdBase(type);
        if (adBase == null) {
            NFDebug.LogW(TAG, "OnLoadAd()=> no adapter for ", getAdTypeName(type));
            return;
        }
        adBase.onLoadAD(type, placeId);
    }

    @SuppressWarnings("deprecation")
    public boolean checkAd(int type, String placeId) {
        AdBase adBase = getAdBase(type);
        if (adBase == null) {
            NFDebug.LogW(TAG, "CheckAd()=> no adapter for ", getAdTypeName(type));
            return false;
        }
        if (!checkRemoteRule(type, placeId)) {
            return false;
        }
        return adBase.checkAD(type, placeId);
    }

    @SuppressWarnings("deprecation")
    public void showAd(int type, String placeId) {
        AdBase adBase = getAdBase(type);
        if (adBase == null) {
            NFDebug.LogW(TAG, "ShowAd()=> no adapter for ", getAdTypeName(type));
            return;
        }
        if (!checkRemoteRule(type, placeId)) {
            refuse(adBase, type, placeId);
            return;
        }
        adBase.showAd(type, placeId);
    }

    /** The positioned variant; it reaches only adapters that implement showAd(type, id, x, y). */
    @SuppressWarnings("deprecation")
    public void showAd(int type, String placeId, int x, int y) {
        AdBase adBase = getAdBase(type);
        if (adBase == null) {
            NFDebug.LogW(TAG, "ShowAd()=> no adapter for ", getAdTypeName(type));
            return;
        }
        if (!checkRemoteRule(type, placeId)) {
            refuse(adBase, type, placeId);
            return;
        }
        adBase.showAd(type, placeId, x, y);
    }

    @SuppressWarnings("deprecation")
    public void closeAd(int type) {
        AdBase adBase = getAdBase(type);
        if (adBase != null) {
            adBase.closeAd(type);
        }
    }

    /*******************************************************************************************************************
     * JSON helpers
     ******************************************************************************************************************/

    /** The rows of a section: a JSON array, or an object holding a "Values" array. */
    private static List<JSONObject> rowsOf(Object section) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = null;
        if (section instanceof JSONArray) {
            array = (JSONArray) section;
        } else if (section instanceof JSONObject) {
            array = ((JSONObject) section).getJSONArray(KEY_VALUES);
        }
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    rows.add((JSONObject) item);
                }
            }
        }
        return rows;
    }
}
