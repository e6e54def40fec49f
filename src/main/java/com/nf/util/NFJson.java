/*
 * Same pooled key-value wrapper as NFFastJson but over org.json, whose put and get throw
 * JSONException. Each accessor catches it, logs under the "nf_common" tag and falls back to a
 * default. Create takes an instance from ReferencePool without emptying it, so Recycle must empty
 * it before releasing it.
 */
package com.nf.util;

import com.nf.model.IReference;
import com.nf.pool.object.ReferencePool;
import com.nf.util.debug.NFDebug;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NFJson extends IReference
{
    private final JSONObject jsonObject;

    public NFJson() {jsonObject = new JSONObject();}

    public static NFJson Create()
    {
        return (NFJson) ReferencePool.Acquire(NFJson.class);
    }

    public void Put(String key, Object value)
    {
        try
        {
            jsonObject.put(key, value);
        }
        catch (JSONException e)
        {
            NFDebug.LogE("nf_common", "NFJson.Put()=>" + e.getMessage());
        }
    }

    public String GetString(String key)
    {
        try
        {
            return jsonObject.getString(key);
        }
        catch (JSONException e)
        {
            NFDebug.LogE("nf_common", "NFJson.Put()=>" + e.getMessage());
        }
        // Reached only when getString threw, for example because the key is missing.
        return null;
    }
    public int GetIntValue(String key)
    {
        try
        {
            return jsonObject.getInt(key);
        }
        catch (JSONException e)
        {
            NFDebug.LogE("nf_common", "NFJson.Put()=>" + e.getMessage());
            // A missing or non-integer value yields 0, which callers cannot tell apart from a
            // stored 0.
            return 0;
        }
    }

    @Override
    public void Recycle()
    {
        // Entries are removed one by one through the key iterator so the instance goes back to the
        // pool empty.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext())
        {
            keys.next();
            keys.remove();
        }
        ReferencePool.Release(this);
    }

    private JSONObject GetJsonObject()
    {
        return jsonObject;
    }
}
