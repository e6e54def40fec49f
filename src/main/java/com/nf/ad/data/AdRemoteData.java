/*
 * Holds remotely supplied ad timing settings, mapped by fastjson2 from preload and cd_time.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;

public class AdRemoteData {
    @JSONField(name = "preload")//开场广告时间
    public int mPreload;

    @JSONField(name = "cd_time")//广告冷却时间
    public double mcdTime;
}
