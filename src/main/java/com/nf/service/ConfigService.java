/*
 * Loads an encoded JSON config from the app's assets and serves values from its Other and
 * ParamKeyValue sections. onCreate must run first. It strips two characters from the asset text,
 * passes the rest through AESUtil.Base64Decode, drops the first eight resulting characters and
 * parses the remainder into mConfigJson. Each section object is fetched lazily on first use and
 * then cached. Until the config loads, the getters return defaults and log errors.
 */
package com.nf.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.nf.util.AESUtil;
import com.nf.util.FilesUtil;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;

public class ConfigService
{
    private String jsonFileName;
    // 是否有正确的配置表
    public boolean findConfig = false;
    private JSONObject mConfigJson;
    /**
     * Records how far onCreate got: 1 once the asset was read, 2 after a successful parse.
     * findConfigErrorLog reports this value.
     */
    private int _testIdx;
    // 各模块的参数
    protected JSONObject mParamObject, mOtherObject;

    public void onCreate(Context context, String jsonFileName)
    {
        findConfig = false;
        this.jsonFileName = jsonFileName;
        try
        {
            double time = NFTimes.CurrentTimeMillis();
            String assetJson = FilesUtil.readAssetConfigJson(context, jsonFileName);
            _testIdx = 1;
            // An empty asset is only logged here. The substring calls below then throw, the catch
            // logs the error, and findConfig stays false.
            if (TextUtils.isEmpty(assetJson))
                NFDebug.LogE("nf_common", new Exception("config json parse error content is empty"));

            // Removes the character at index 10 and the final character before decoding. For a
            // 20-character text this keeps indices 0 to 9 and 11 to 18.
            assetJson = assetJson.substring(0, 10) + assetJson.substring(11, assetJson.length() - 1);
            String assetJsonDecrypt = AESUtil.Base64Decode(assetJson).substring(8);
            this.mConfigJson = JSON.parseObject(assetJsonDecrypt);
            NFDebug.LogD("nf_common", "time=", String.valueOf(NFTimes.CurrentTimeMillis() - time));

            findConfig = true;
            _testIdx = 2;
        } catch (Exception e)
        {
            NFDebug.LogE("nf_common", new Exception("config json parse error:" + e.getMessage()));
        }
        if (mConfigJson == null)
        {
            NFDebug.LogE("nf_common", new Exception("config json parse error is null"));
        }
    }

    public void findConfigErrorLog()
    {
        if (!findConfig)
        {
            String logInfo = "read String From Asset error:" + jsonFileName + ", _testIdx = " + _testIdx;
            NFDebug.LogE("nf_common", new Exception(logInfo));
        }
    }

    // 设置配置模块
    public void setOtherConfig()
    {
        if (this.mOtherObject == null)
        {
            if (this.mConfigJson != null)
            {
                this.mOtherObject = this.mConfigJson.getJSONObject("Other");
            } else
            {
                NFDebug.LogE("other object is null");
            }
        }
    }


    /**
     * 获取配置表中的参数
     */
    public String getOtherString(String key)
    {
        setOtherConfig();

        if (this.mOtherObject != null)
            return this.mOtherObject.getString(key);

        return "";
    }

    public int getOtherInteger(String key)
    {
        setOtherConfig();
        return (this.mOtherObject != null) ? this.mOtherObject.getIntValue(key) : 0;
    }

    public int getOtherStrToInt(String key)
    {
        String str = this.getOtherString(key);
        // Text that is not a decimal integer makes parseInt throw, and so does the empty string
        // that getOtherString returns when the Other section is absent.
        return (str != null) ? Integer.parseInt(str) : 0;
    }

    public boolean getOtherBool(String key)
    {
        setOtherConfig();

        boolean bRet = false;
        String str = this.getOtherString(key);
        if (str != null)
            bRet = Boolean.parseBoolean(str);

        return bRet;
    }

    /**
     * 获取ParamKeyValue里的string配置表内容
     */
    public String getParam(String key)
    {
        if (this.mParamObject == null)
        {
            if (this.mConfigJson != null)
            {
                this.mParamObject = this.mConfigJson.getJSONObject("ParamKeyValue");
            } else
            {
                NFDebug.LogE("param object is null");
            }
        }

        if (this.mParamObject != null && this.mParamObject.containsKey(key))
        {
            return this.mParamObject.getString(key);
        }

        NFDebug.LogW("nf_common", key, " is not found!");
        // A missing key returns the key itself, so getParam("title") yields "title" when no such
        // entry exists.
        return key;
    }

    public JSONObject getConfig()
    {
        return this.mConfigJson;
    }
}
