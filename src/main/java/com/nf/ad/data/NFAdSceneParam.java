/*
 * Holds one scene ad entry mapped by fastjson2; the placement id field binds to the JSON key
 * palaceId as spelled.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;

public class NFAdSceneParam {

    @JSONField(name = "Idx")//场景广告idx
    public int Idx;
    @JSONField(name = "palaceId")//场景广告id
    public String palaceId;
    @JSONField(name = "adType")//场景广告类型
    public int adType;
    @JSONField(name = "Value")//场景广告value
    public String Value;
}
