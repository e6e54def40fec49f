/*
 * Loads user-group revenue ranges for rewarded and interstitial ads and uses them to tag ad
 * requests. The ranges come from a remote config string when GameEntry.FBBase() supplies a
 * non-empty one, and otherwise from the bundled nf_local_preferences.json asset. Parsed groups go
 * into one list per ad type and into a shared map keyed "adType:value". getKeyValue then matches
 * the entity's last revenue against the list for ad type 3 or 4, and on a match puts the group
 * value under "userGroup" in a nested "admob_custom_keyvals" bundle. initializeLocalPreferences
 * must run first, because it creates the lists and the map that parsing writes into.
 */
package com.nf.admob.util;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.room.db.ad.DBAdEntity;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PAMParseData {
    /**
     * Interstitial groups in the order they were first read; scanned in this order for ad type 3.
     */
    List<PAMData> mInterstitialList;
    List<PAMData> mRewardedList;

    /**
     * Used to drop repeated values within one ad type, so a value appears in its list at most
     * once.
     */
    Map<String, PAMData> mPAMDataMap;

    /**
     * Set to true only when the bundled asset has been read and parsed into an object; the remote
     * path leaves it unchanged.
     */
    boolean isFetchSuccess;

    /**
     * Recreates the lists and the map on every call, so a repeated call discards groups parsed
     * earlier and loads them again.
     */
    public void initializeLocalPreferences(Activity activity){
        InputStream is = null;

        mPAMDataMap = new HashMap<>();

        mRewardedList = new ArrayList<>();
        mInterstitialList = new ArrayList<>();

        try {
            String remoteJson = null;
            // When FBBase() is null, no remote value is read and the bundled asset is used.
            if (GameEntry.FBBase() != null) {
                remoteJson = GameEntry.FBBase().getStrValue(ParamValues.Remote_PAM_Ad_Mediation_android);
            }
            if (NFString.IsNullOrEmpty(remoteJson)) {
                is = activity.getAssets().open("nf_local_preferences.json");
                // The buffer is sized from available() and filled by a single read.
                int size = is.available();

                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                String jsonString = new String(buffer, "UTF-8");
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                isFetchSuccess = true;
                predicateAdValue(jsonObject);
            } else {
                serializationJsonToObject(remoteJson);
            }
        } catch (IOException | RuntimeException e) {
            // A malformed remote or bundled JSON is logged like a missing asset.
            NFDebug.LogE("nf_admob", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    NFDebug.LogE("nf_admob", e);
                }
            }
        }
    }

    /**
     * A null argument makes it fetch the remote value itself. Groups are added to the existing
     * lists and map, so a repeated value for a type only gets its range replaced.
     */
    public void serializationJsonToObject(String json) {
        if (json == null) {
            json = GameEntry.FBBase().getStrValue(ParamValues.Remote_PAM_Ad_Mediation_android);
        }
        JSONObject jsonObject = JSONObject.parseObject(json);
        if (jsonObject != null) {
            // 只有当 JSON 对象不为 null 时才进行解析
            predicateAdValue(jsonObject);
        }
    }

    /**
     * Each ad type is parsed in its own call, and processAdData catches its own errors, so a bad
     * rewarded section does not stop the interstitial section from being read.
     */
    private void predicateAdValue(JSONObject data) {
        if (data == null) {
            NFDebug.LogW("nf_admob", "JSON object is null, cannot predicate ad values.");
            return;
        }

        try {
            processAdData(data, "rewarded", mRewardedList);
            processAdData(data, "interstitial", mInterstitialList);

        } catch (Exception e) {
            NFDebug.LogE("nf_admob", "Error processing ad values: " + e.getMessage());
        }
    }

    /**
     * Reads data[adType].userGroup and keeps each element that has a non-empty "value" and a
     * "range" of exactly two numbers, for example {"value":"g1","range":[0.0,0.5]}. Other elements
     * are skipped with a warning.
     */
    private void processAdData(JSONObject data, String adType, List<PAMData> dataList) {
        try {
            JSONObject adObject = data.getJSONObject(adType);
            if (adObject == null) {
                NFDebug.LogW("nf_admob", "No " + adType + " data found in JSON.");
                return;
            }

            JSONArray userGroups = adObject.getJSONArray("userGroup");
            if (userGroups == null) {
                NFDebug.LogW("nf_admob", "No user groups found for ", adType);
                return;
            }

            // An exception aborts the rest of this type's loop, but groups added before it stay in
            // the list.
            for (int i = 0; i < userGroups.size(); i++) {
                JSONObject group = userGroups.getJSONObject(i);
                if (group == null) {
                    NFDebug.LogW("nf_admob", "Null group found in ", adType, " user groups.");
                    continue;
                }

                String value = group.getString("value");
                if (NFString.IsNullOrEmpty(value)) {
                    NFDebug.LogW("nf_admob", "Empty group value found in ", adType);
                    continue;
                }

                List<Double> range = group.getList("range", Double.class);
                if (range == null || range.size() != 2) {
                    NFDebug.LogW("nf_admob", "Invalid or missing range for group ", value, " in " + adType);
                    continue;
                }

                // Entries are keyed by ad type and value in one map shared by both ad types. A
                // value already seen for this type is not added to its list again, and the last
                // range read for it replaces the earlier one.
                PAMData entry = mPAMDataMap.computeIfAbsent(adType + ":" + value, key -> {
                    PAMData newEntry = new PAMData();
                    newEntry.value = value;
                    dataList.add(newEntry);
                    return newEntry;
                });
                entry.range = range;
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_admob", "Error processing " + adType + " data: " + e.getMessage());
        }
    }

    /**
     * Returns the first group, in list order, whose range [min, max) contains last_iLTV. With g1
     * [0,0.5] and g2 [0.5,2], the value 0.5 fails g1 because 0.5 < 0.5 is false, so it returns
     * "g2", and 2.0 returns null. When ranges overlap, the earlier group wins.
     */
    private String predicateAdValue(double last_iLTV, int type) {
        List<PAMData> groups;
        // ad type 3 is interstitial, 4 is rewarded
        if (type == 3) {
            groups = mInterstitialList;
        } else if (type == 4) {
            groups = mRewardedList;
        } else {
            groups = null;
        }

        // Also covers lists that are still null because initializeLocalPreferences has not run.
        if (groups == null || groups.isEmpty()) {
            NFDebug.LogW("nf_admob", "No PAM data available for ad type: " + type);
            return null;
        }

        for (PAMData group : groups) {
            if (group.range == null || group.range.size() != 2) {
                NFDebug.LogW("nf_admob", "Invalid range for group " + group.value);
                continue;
            }
            double min = group.range.get(0);
            double max = group.range.get(1);
            if (last_iLTV >= min && last_iLTV < max) {
                return group.value;
            }
        }
        return null;
    }

    /**
     * Uses entity.lastRevenue as the lookup value. It always returns a Bundle, which stays empty
     * when no group matches.
     */
    public Bundle getKeyValue(int type, DBAdEntity entity) {
        double last_iLTV = entity.lastRevenue;

        Bundle bundle = new Bundle();
        String groupValue = predicateAdValue(last_iLTV, type);  // Get the group value from PAM
        if (groupValue != null) {
            Bundle customKeyValues = new Bundle();
            customKeyValues.putString("userGroup", groupValue);
            bundle.putBundle("admob_custom_keyvals", customKeyValues);
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(type), "  PAM:  ", NFDebug.LogStr(bundle));
        } else {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(type),"  PAM:  No group value found for last_iLTV: ", NFDebug.LogStr(last_iLTV));
        }

        return bundle;
    }
}
