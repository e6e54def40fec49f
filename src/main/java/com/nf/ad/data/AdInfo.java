/*
 * Describes one ad's state and source (status, ecpm, network ids, error details, placement and
 * type) as a fastjson2-mapped record reused through ReferencePool. Instances come from the Create
 * factories and go back through ToRecycle or Recycle. Because clear() is empty, Create itself
 * resets the string fields it cares about.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;
import com.nf.model.ModelBase;
import com.nf.pool.object.ReferencePool;

public class AdInfo extends ModelBase {
    @JSONField(name = "mPrecisionType")//分析上报
    public transient int mPrecisionType = 0;
    @JSONField(name = "mRevenue")//分析上报
    public transient double mRevenue = 0;
    @JSONField(name = "mStatus")//广告状态
    public int mStatus;
    @JSONField(name = "ecpm")//广告ECPM
    public String ecpm;
    @JSONField(name = "adSourceName")//广告来源名称
    public String adSourceName;
    @JSONField(name = "adUnitId")//adUnitId
    public String adUnitId;
    @JSONField(name = "adSourceId")//广告来源Id
    public String adSourceId;
    @JSONField(name = "mIsReady")
    public transient boolean mIsReady;
    @JSONField(name = "mErrorCode")//错误码
    public String mErrorCode;
    @JSONField(name = "mErrorMessage")//错误信息
    public String mErrorMessage;
    @JSONField(name = "mPlaceId")//placeId
    public String mPlaceId;
    @JSONField(name = "mNetWorkId")//NetWorkId
    public String mNetWorkId;
    @JSONField(name = "mAdPlatform")//广告平台
    public transient String mAdPlatform;
    @JSONField(name = "mType")
    public int mType;//广告类型
    @JSONField(name = "mFormat")
    public transient String mFormat;//广告展示样式

    /**
     * Falls back to a new instance when the pool hands back null. ecpm starts as "0" and the other
     * id and error strings start empty. mStatus, mType, mPlaceId, mIsReady, mRevenue,
     * mPrecisionType, mAdPlatform and mFormat keep whatever an earlier user of a pooled instance
     * left.
     */
    public static AdInfo Create(){
        AdInfo adInfo = (AdInfo) ReferencePool.Acquire(AdInfo.class);
        if(null == adInfo){
            adInfo = new AdInfo();
        }
        adInfo.ecpm = "0";
        adInfo.adSourceName = "";
        adInfo.adUnitId = "";
        adInfo.adSourceId = "";
        adInfo.mErrorCode = "";
        adInfo.mErrorMessage = "";
        adInfo.mNetWorkId = "";
        return adInfo;
    }

    /**
     * Sets the three fields that the no-argument Create leaves untouched.
     */
    public static AdInfo Create(int type,int status,String placeId){
        AdInfo adInfo = Create();
        adInfo.mType = type;
        adInfo.mStatus = status;
        adInfo.mPlaceId = placeId;
        return adInfo;
    }

    @Override
    public void clear() {
    }

    public  void ToRecycle() {
         ReferencePool.Release(this);
    }

    public  static void Recycle(AdInfo adInfo) {
        ReferencePool.Release(adInfo);
    }
}
