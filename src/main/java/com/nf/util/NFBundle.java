/*
 * Event parameter holder that wraps an Android Bundle and is recycled through ReferencePool.
 * Create takes a pooled instance unless a new one is asked for and empties its Bundle, the put
 * methods fill it, and recycle resets the event fields and hands the object back to the pool. The
 * same Bundle can be read out as a string map, an object map, a cached JSONObject, or two kinds of
 * JSON text. PutBundle uses a type suffix on the key to choose how a string value is stored, and
 * parseValue turns numeric or boolean text into typed values.
 */
package com.nf.util;

import android.os.Bundle;

import com.nf.constant.NFDataType;
import com.nf.model.IReference;
import com.nf.pool.object.ReferencePool;
import com.nf.util.debug.NFDebug;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NFBundle extends IReference {
    public boolean isAutoRecycling = false;
    private Bundle mParams;
    public int mEventType;
    public String mEventName = "";
    private StringBuilder tempStr = null;
    HashMap<String, String> tempMap = null;

    public static NFBundle Create()
    {
        return Create(false);
    }


    /**
     * With isNew false the pool is asked first and a new object is built only if it returns null.
     * A reused object keeps its Bundle, which is cleared here so no earlier parameters leak into
     * the new event.
     */
    public static NFBundle Create(boolean isNew) {
        NFBundle params = null;
        if (!isNew){
            params=(NFBundle) ReferencePool.Acquire(NFBundle.class);

        }
        if (params==null){
            params = new NFBundle();
        }

        if (params.mParams!=null) {
            params.mParams.clear();
        }else {
            params.mParams = new Bundle();
        }
        return params;
    }

    public static NFBundle Create(String key, String value)
    {
        return Create(key, value,false);
    }

    public static NFBundle CreateAuto(String key, String value)
    {
        return Create(key, value,true);
    }

    /**
     * Uses the pooled Create() and stores the value with putString directly, so no key suffix
     * conversion takes place, unlike putBundle(String, String).
     */
    public static NFBundle Create(String key, String value, boolean isAuto) {
        NFBundle params = Create();
        params.isAutoRecycling=isAuto;
        params.mParams.putString(key, value);
        return params;
    }

    public Bundle cloneBundle() {
        return (Bundle)mParams.clone();
    }

    public String toString() {
        return mEventName+";bundle="+mParams.toString();
    }

    /**
     * The Bundle is kept for the next Create to clear. Setting mProperties to null makes
     * getJSONObject rebuild its JSON for the next user instead of returning the cached one.
     */
    public void recycle() {
        isAutoRecycling=false;
        mEventName = "";
        // mParams is kept and reused
         mProperties=null;

        ReferencePool.Release(this);
    }

    /**
     * getString gives null for entries stored as numbers or booleans, so such keys map to null
     * here.
     */
    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        for (String key : mParams.keySet()) {
            map.put(key,mParams.getString(key));
        }
        return map;
    }
    // Lazily built JSON view of mParams; stays null while mParams is empty
    JSONObject mProperties=null;
    /**
     * Built once and cached: entries added after the first call are not reflected until recycle
     * clears the cache. Returns null when the Bundle is empty.
     */
    public JSONObject getJSONObject() {
        try {
            if (mProperties==null && mParams!=null && !mParams.isEmpty()){
                mProperties= new JSONObject();
                for (String key : this.mParams.keySet()) {
                    Object value = mParams.get(key);
                    mProperties.put(key, value);
                }
            }
        } catch (JSONException e) {
            NFDebug.LogE("nf_datatower", e);
        }
        return mProperties;
    }

    public Map<String, Object> getObjectMap() {
        Map<String, Object> map = new HashMap<>();
        for (String key : mParams.keySet()) {
            map.put(key,mParams.get(key));
        }
        return map;
    }

    /**
     * Reuses this instance's tempMap between calls. As in getMap, non-string values are written as
     * null because getString is used.
     */
    public String toMapJson() {
        if (tempMap==null){
            tempMap =new HashMap<>();
        }

        tempMap.clear();
        for (String key : mParams.keySet()) {
            tempMap.put(key,mParams.getString(key));
        }

        return com.alibaba.fastjson2.JSONObject.toJSONString(tempMap);
    }
    /**
     * Reuses this instance's tempStr, clearing it first, so the returned String is a fresh copy.
     */
    public String toBundleJson() {
        if (tempStr==null){
            tempStr = new StringBuilder();
        }

        tempStr.delete(0, tempStr.length());

        tempStr.append("{");
        // Every value is written as escaped, quoted text, numbers and booleans as their text. For
        // example, a=1 and b=x give {"a":"1","b":"x"}. Only the last entry has no trailing comma.
        int count = mParams.keySet().size();
        int idx = 0;
        Set<String> set = mParams.keySet();
        for (String key : set) {
            ++idx;
            tempStr.append(com.alibaba.fastjson2.JSON.toJSONString(key));
            tempStr.append(":");
            tempStr.append(com.alibaba.fastjson2.JSON.toJSONString(String.valueOf(mParams.get(key))));
            if (count != idx) {
                tempStr.append(",");
            }
        }
        tempStr.append("}");
        return tempStr.toString();
    }

    public static void Recycle(NFBundle params) {
        if (params!=null){
            params.recycle();
        }
    }

    /**
     * Goes through PutBundle, so a typed key suffix converts the string into an int, long, double
     * or boolean.
     */
    public void putBundle(String key, String value) {
        PutBundle(key, value, mParams);
    }

    public void putBundle(String key, double value) {
        mParams.putDouble(key, value);
    }

    public void putBundle(String key, float value) {
        mParams.putFloat(key, value);
    }

    public void putBundle (String key, long value) { mParams.putLong(key, value); }

    public void putBundle(String key, int value) {
        mParams.putInt(key, value);
    }

    public void putBundle(String key, boolean value) {
        mParams.putBoolean(key, value);
    }

    public String getString(String key){
        return mParams.getString(key);
    }

    /**
     * A null value is stored as an empty string. Only Boolean, Integer, Long, Double and String
     * are stored; any other type, Float included, is silently dropped. Strings also pass through
     * PutBundle's suffix handling.
     */
    public void putObject(String paramName, Object originParam){
        if (originParam==null){
            putBundle(paramName, "");
        } else{
            if (originParam instanceof Boolean) {
                putBundle(paramName, (Boolean)originParam);
            }else if (originParam instanceof Integer) {
                putBundle(paramName, (Integer)originParam);
            }else if (originParam instanceof Long) {
                putBundle(paramName, (Long)originParam);
            }else if (originParam instanceof Double) {
                putBundle(paramName, (Double)originParam);
            }else if (originParam instanceof String) {
                putBundle(paramName, (String)originParam);
            }
        }
    }


    // The key's type suffix decides the stored type; the suffix is stripped from the stored key
    public static void PutBundle(String key, String value, Bundle params) {
        // A null Bundle does nothing. For a typed key, the fixed suffix length (4, 5, 7 or 5
        // characters) is cut off, so a 10-character Int key is stored under its first 6
        // characters. A value that fails to parse throws NumberFormatException to the caller.
        if (null != params) {
            int keyLength = key.length();
            int checkDataType = NFString.CheckDataType(key);
            switch (checkDataType) {
                case NFDataType.None:
                    params.putString(key, value);
                    break;
                case NFDataType.Int:
                    params.putInt(key.substring(0, keyLength - 4), Integer.parseInt(value));
                    break;
                case NFDataType.Long:
                    params.putLong(key.substring(0, keyLength - 5), Long.parseLong(value));
                    break;
                case NFDataType.Double:
                    params.putDouble(key.substring(0, keyLength - 7), Double.parseDouble(value));
                    break;
                case NFDataType.Bool:
                    params.putBoolean(key.substring(0, keyLength - 5), Boolean.parseBoolean(value));
                    break;
                default:
                    params.putString(key, value);
                    break;
            }
        }
    }
    // Automatically determine the format of Object,Number or true,false Perform the corresponding type conversion， If the type is not in the judgment range, the source value will be returned
    public static Object parseValue(Object value){
        // Integer is tried before Double: "42" gives 42, while "1.5" fails parseInt and gives 1.5.
        // Text is read as a boolean only when it is exactly "true" or "false", so "True" stays a
        // String. Non-string values, and strings that both numeric parses reject, are returned
        // unchanged.
        if (value instanceof String){
            String strValue=String.valueOf(value);
            if (NFString.IsNumeric(strValue)){
                try {
                    return Integer.parseInt(strValue);
                } catch (Exception ex1) {
                    NFDebug.LogW("Bundle","parseInt fail:",ex1.getMessage());
                    try {
                        return Double.parseDouble(strValue);
                    } catch (Exception ex2){
                        NFDebug.LogW("Bundle","parseDouble fail:",ex2.getMessage());
                    }
                }
            } else{
                try {
                    if (value.equals("true") || value.equals("false")) {
                        return Boolean.valueOf(strValue);
                    }
                }  catch (Exception ex3){
                    NFDebug.LogW("Bundle","parseBoolean fail:",ex3.getMessage());
                }
            }
        }
        return value;
    }

    public Bundle bundle(){
        return this.mParams;
    }
}
