/*
 * Holds per-user analytics state. Event configs come from the "RemoteConfigs" object of the app
 * config and are grouped by EventName. Long counters live in a cache in front of NFSetting
 * storage. A few flags are kept alongside. init must run once the config service holds its config:
 * it parses every entry, groups it, collects day-type configs for cleanDayData, then loads the two
 * gm_ flags from the database. Later calls adjust this state: checkRemoteConfig replaces or
 * appends configs within groups that already exist, and onPushRemoteConfigData saves only flags
 * whose value changed.
 */
package com.nf.user;

import com.alibaba.fastjson2.JSONObject;
import com.nf.constant.NFChannel;
import com.nf.constant.NFTimeType;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.model.AnalyticsConfig;
import com.nf.util.NFFactory;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class UserMgr {
    /**
     * Cache of counters keyed by setting name; a missing key means the value has not yet been read
     * from NFSetting.
     */
    public Map<String, Long> NoteCount = new HashMap<String, Long>();
    /**
     * Several configs can share one EventName, so each name maps to a list.
     */
    protected Map<String, List<AnalyticsConfig>> mAnalyticsConfigMapList = new HashMap<String, List<AnalyticsConfig>>();
    protected List<AnalyticsConfig> mDayList = new ArrayList<AnalyticsConfig>();

    /**
     * 0 means not yet checked, 4 means no Total_Ads_Revenue config, 5 means one exists;
     * checkTotalAdsRevenue sets it.
     */
    protected int checkAdsRevenueStatus = 0;
    protected boolean mAdBlocking = false;
    /**
     * 0 means the channel has not been resolved, 1 means the MI channel; only these two values are
     * ever set.
     */
    private int mBIChannel = 0;
    private boolean _isPropertiesSet = false;
    protected boolean mIsOpenSplash = false;

    private final String debugKey = "gm_debug";
    private final String filter_trackKey = "gm_filter_track";
    private boolean gm_debug = false;
    private boolean gm_filter_track = false;

    public void init() {
        initRemoteConfigs();
    }

    /**
     * Returns null for an event name that has no group.
     */
    public List<AnalyticsConfig> getAnalyticsConfigMapList(String key) {
        if (mAnalyticsConfigMapList.containsKey(key)) {
            return mAnalyticsConfigMapList.get(key);
        }
        return null;
    }

    /**
     * Each value under RemoteConfigs is a JSON string parsed into an AnalyticsConfig, and
     * SetKeyValue runs before the config's EventName is used for grouping.
     */
    private void initRemoteConfigs() {
        if (GameEntry.ConfigService().getConfig() != null) {
            JSONObject remoteConfigs = GameEntry.ConfigService().getConfig()
                    .getJSONObject("RemoteConfigs");
            if (remoteConfigs != null) {
                Set<String> keys = remoteConfigs.keySet();
                for (String key : keys) {
                    String content = remoteConfigs.getString(key);
                    AnalyticsConfig analyticsConfig = NFFactory.CreatorModel(content, AnalyticsConfig.class);
                    analyticsConfig.SetKeyValue();
                    // The first config for a name creates its list; later ones are appended in the
                    // order the keys are iterated.
                    if (mAnalyticsConfigMapList.containsKey(analyticsConfig.EventName)) {
                        Objects.requireNonNull(mAnalyticsConfigMapList.get(analyticsConfig.EventName)).add(analyticsConfig);

                    } else {
                        List<AnalyticsConfig> analyticsConfigList = new ArrayList<AnalyticsConfig>();
                        analyticsConfigList.add(analyticsConfig);
                        mAnalyticsConfigMapList.put(analyticsConfig.EventName, analyticsConfigList);
                    }
                    // 101: counters reset daily
                    if (analyticsConfig.TimeType == NFTimeType.Day) {
                        mDayList.add(analyticsConfig);
                    }
                }
            }
            // Runs even when RemoteConfigs is absent, but not when the whole config is null; in
            // that case both flags stay false.
            initRemoteConfigData();
        } else {
            NFDebug.LogE("nf_common", "mAdSceneObject is null");
        }
    }

    /**
     * The first read of a key loads it from NFSetting, defaulting to 0, and caches it, so later
     * reads never go back to storage.
     */
    public Long getNoteCount(String key) {
        if (NoteCount.containsKey(key)) {
            return NoteCount.get(key);
        } else {
            Long value = NFSetting.GetLong(key, 0L);
            NoteCount.put(key, value);
            return value;
        }
    }

    /**
     * Adds only to a value already cached: with 3 cached, (key, 2, true) caches and stores 5; with
     * nothing cached, it writes 2 as given.
     */
    public void setNoteCount(String key, Long value, boolean isAdd) {
        if (isAdd && NoteCount.containsKey(key)) {
            value += NoteCount.get(key);
        }
        NoteCount.put(key, value);
        NFSetting.SetLong(key, value);
    }

    /**
     * Uses the same cache and storage as getNoteCount, so an index and a count must use different
     * keys.
     */
    public Long getNoteIdx(String key) {
        Long value;
        if (NoteCount.containsKey(key)) {
            value = NoteCount.get(key);
        } else {
            value = NFSetting.GetLong(key, 0L);
            NoteCount.put(key, value);
        }
        return value;
    }

    /**
     * Same add-or-overwrite rule as setNoteCount.
     */
    public void setNoteIdx(String key, Long value, boolean isAdd) {
        if (isAdd && NoteCount.containsKey(key)) {
            value += NoteCount.get(key);
        }
        NoteCount.put(key, value);
        NFSetting.SetLong(key, value);
    }

    /**
     * Zeroes the four stored and cached keys of each daily config, then empties the list, so a
     * second call does nothing until configs load again.
     */
    public void cleanDayData() {
        if (mDayList != null) {
            for (int i = 0; i < mDayList.size(); i++) {
                AnalyticsConfig item = mDayList.get(i);
                setNoteCount(item.EventKey, 0L, false);
                setNoteCount(item.EventKeyIdx, 0L, false);
                setNoteCount(item.EventSingularKey, 0L, false);
                setNoteCount(item.EventSingularKeyIdx, 0L, false);
            }
            mDayList.clear();
        }
    }

    /**
     * Only configs with Status 1 are applied, and only to an event name that already has a group;
     * a new name is dropped without being added. A config with a matching EventKey is removed and
     * the new one appended at the end, so list order shifts. Configs applied here are not added to
     * mDayList.
     */
    public void checkRemoteConfig(String jsonString) {
        long time = NFTimes.CurrentTimeMillis();
        AnalyticsConfig analyticsConfig = NFFactory.CreatorModel(jsonString, AnalyticsConfig.class);
        if (analyticsConfig.Status == 1) {
            analyticsConfig.SetKeyValue();
            List<AnalyticsConfig> analyticsConfigList = getAnalyticsConfigMapList(analyticsConfig.EventName);
            if (analyticsConfigList != null) {
                boolean replaced = false;
                for (int i = 0; i < analyticsConfigList.size(); i++) {
                    AnalyticsConfig existing = analyticsConfigList.get(i);
                    if (NFString.Eq(analyticsConfig.EventKey, existing.EventKey)) {
                        analyticsConfigList.remove(existing);
                        analyticsConfigList.add(analyticsConfig);
                        replaced = true;
                        break;
                    }
                }

                if (!replaced) {
                    NFDebug.LogD("nf_common", "CheckRemoteConfig add ", analyticsConfig.EventKey);
                    analyticsConfigList.add(analyticsConfig);
                }
            }
        }
        // Logs the elapsed time of this call in milliseconds.
        NFDebug.LogI("nf_common_bi", "CheckRemoteConfig = " + (NFTimes.CurrentTimeMillis() - time));
    }

    /**
     * The answer is worked out on the first call and cached in checkAdsRevenueStatus, so later
     * calls skip the map lookup.
     */
    public boolean checkTotalAdsRevenue() {
        if (checkAdsRevenueStatus == 4) {
            return false;
        } else if (checkAdsRevenueStatus == 5) {
            return true;
        }
        if (getAnalyticsConfigMapList(ParamValues.Total_Ads_Revenue) == null) {
            checkAdsRevenueStatus = 4;
            return false;
        } else {
            checkAdsRevenueStatus = 5;
            return true;
        }
    }

    public void setAdBlockingStatus(boolean isNoAds) {
        mAdBlocking = isNoAds;
        NFSetting.SetBool("AdBlocking", isNoAds);
    }

    /**
     * Reads storage on every call and overwrites the field with the result.
     */
    public boolean getAdBlockingStatus() {
        mAdBlocking = NFSetting.GetBool("AdBlocking");
        return mAdBlocking;
    }

    /**
     * Only a positive answer is cached; a non-MI result leaves mBIChannel at 0, so the config
     * string is read again on the next call.
     */
    public Boolean isMiBI() {
        if (mBIChannel == 1) {
            return true;
        } else if (mBIChannel == 0) {
            String channelBi = GameEntry.ConfigService().getOtherString("lib_bi_channel");
            if (NFString.Eq(NFChannel.BI_MI.value(), channelBi)) {
                mBIChannel = 1;
                return true;
            }
        }
        return false;
    }

    private void initRemoteConfigData() {
        gm_debug = GameEntry.Database().findSettingBoolValue(debugKey);
        gm_filter_track = GameEntry.Database().findSettingBoolValue(filter_trackKey);
    }

    /**
     * A key absent from the pushed JSON reads as false, so it turns a stored true off. Parse
     * errors are rethrown unchecked.
     */
    public void onPushRemoteConfigData(String valueJson) {
        try {
            JSONObject json = JSONObject.parseObject(valueJson);
            if (json != null) {
                boolean debug = json.getBooleanValue(debugKey);
                if (debug != gm_debug) {
                    gm_debug = debug;
                    GameEntry.Database().updateSettingBoolValue(debugKey, gm_debug);
                }
                boolean filterTrack = json.getBooleanValue(filter_trackKey);
                if (filterTrack != gm_filter_track) {
                    gm_filter_track = filterTrack;
                    GameEntry.Database().updateSettingBoolValue(filter_trackKey, gm_filter_track);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean getDebug() {
        return gm_debug;
    }

    public boolean getFilterTrack() {
        return gm_filter_track;
    }

    public boolean getIsOpenSplash() {
        return mIsOpenSplash;
    }

    /**
     * Changed only by setPropertiesSet.
     */
    public boolean getPropertiesSet() {
        return _isPropertiesSet;
    }

    public void setIsOpenSplash(boolean isOpenSplash) {
        mIsOpenSplash = isOpenSplash;
    }

    public void setPropertiesSet(boolean isSend) {
        _isPropertiesSet = isSend;
    }
}
