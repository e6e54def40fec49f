/*
 * Carries the arguments of one ad request (type, placement id, value, round and stage counters,
 * banner size and position, custom JSON and platform name) as a pooled, fastjson2-mapped record.
 * Create takes an instance from ReferencePool and clears it, and cloneAdParam makes a pooled
 * partial copy. Recycle returns an instance to the pool, after which the caller should drop its
 * reference.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;
import com.nf.model.ModelBase;
import com.nf.pool.object.ReferencePool;

public class AdParam extends ModelBase {
    @JSONField(name = "mType")
    public int mType;
    @JSONField(name = "mCpPlaceId")
    public String mCpPlaceId;
    @JSONField(name = "mValue")
    public int mValue;
    @JSONField(name = "mRoundCount")
    public int mRoundCount;
    @JSONField(name = "mStage")
    public int mStage;
    @JSONField(name = "mHeight")
    public int mHeight;
    @JSONField(name = "mWidth")
    public int mWidth;
    @JSONField(name = "mPosY")
    public int mPosY;
    @JSONField(name = "mPosX")
    public int mPosX;
    @JSONField(name = "mParamIdx")
    public int mParamIdx;
    @JSONField(name = "mCustomJson")
    public String mCustomJson = null;
    @JSONField(name = "mGameCount")
    public int mGameCount;
    @JSONField(name = "mAdCustomPlatform")//平台名字
    public String mAdCustomPlatform;
    @JSONField(name = "mIdx")
    public int mIdx;

    /**
     * Calls clear() on the acquired instance so that no values from an earlier request carry into
     * a new one.
     */
    public static AdParam Create() {
        AdParam adParam = (AdParam) ReferencePool.Acquire(AdParam.class);
        adParam.clear();
        return adParam;
    }

    public void Recycle() {
        ReferencePool.Release(this);
    }

    /**
     * Copies only type, place id, value, round count, stage, size, position and custom JSON into
     * another pooled instance. mParamIdx, mGameCount, mAdCustomPlatform and mIdx stay as clear()
     * left them.
     */
    public AdParam cloneAdParam() {
        // Unlike Create, this does not call clear() on the acquired instance before filling it.
        AdParam adParam = (AdParam) ReferencePool.Acquire(AdParam.class);
        adParam.mType = this.mType;
        adParam.mCpPlaceId = this.mCpPlaceId;
        adParam.mValue = this.mValue;
        adParam.mRoundCount = this.mRoundCount;
        adParam.mStage = this.mStage;
        adParam.mHeight = this.mHeight;
        adParam.mWidth = this.mWidth;
        adParam.mPosX = this.mPosX;
        adParam.mPosY = this.mPosY;
        adParam.mCustomJson = this.mCustomJson;
        return adParam;
    }

    /**
     * Resets every one of the fourteen fields to 0 or null; Create relies on this to hand out a
     * blank request.
     */
    @Override
    public void clear() {
        mType = 0;
        mCpPlaceId = null;
        mValue = 0;
        mRoundCount = 0;
        mStage = 0;
        mHeight = 0;
        mWidth = 0;
        mPosY = 0;
        mPosX = 0;
        mParamIdx = 0;
        mCustomJson = null;
        mGameCount = 0;
        mAdCustomPlatform = null;
        mIdx = 0;
    }
}
