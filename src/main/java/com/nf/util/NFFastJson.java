/*
 * Wraps a fastjson2 JSONObject in an object reused through ReferencePool. Create takes an instance
 * from the pool and empties it, callers Put and read keys, and Recycle clears it and hands it back
 * to the pool.
 */
package com.nf.util;

import com.alibaba.fastjson2.JSONObject;
import com.nf.model.IReference;
import com.nf.pool.object.ReferencePool;

public class NFFastJson extends IReference
{
    private final JSONObject jsonObject;

    public NFFastJson() {jsonObject = new JSONObject();}

    public static NFFastJson Create()
    {
        NFFastJson nfJson = (NFFastJson) ReferencePool.Acquire(NFFastJson.class);
        // Cleared here as well as in Recycle, so a reused instance starts with no keys.
        nfJson.jsonObject.clear();
        return nfJson;
    }

    public void Put(String key, Object value)
    {
        jsonObject.put(key, value);
    }

    public String GetString(String key)
    {
        return jsonObject.getString(key);
    }
    public int GetIntValue(String key)
    {
        return jsonObject.getIntValue(key);
    }

    @Override
    public void Recycle()
    {
        jsonObject.clear();
        ReferencePool.Release(this);
    }

    public JSONObject GetJsonObject()
    {
        return jsonObject;
    }
}
