/*
 * Holds one ad placement configuration row, with each field bound by fastjson2 to the JSON key of
 * the same name: ad type and placement id, a condition code with its evaluator and value, and
 * cooldown, total, refresh, status and protection settings.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;
import com.nf.model.ModelBase;

public class AdConfigData extends ModelBase {
    @JSONField(name = "Idx")
    public String Idx;
    @JSONField(name = "AdIdx")
    public String AdIdx;
    @JSONField(name = "AdType")
    public int AdType;
    @JSONField(name = "CpPlaceId")
    public String CpPlaceId;
    @JSONField(name = "ConditionCode")
    public String ConditionCode;
    @JSONField(name = "Evaluator")
    public String Evaluator;
    @JSONField(name = "Value")
    public String Value;
    @JSONField(name = "CdTime")
    public int CdTime;
    @JSONField(name = "Total")
    public int Total;
    @JSONField(name = "RefreshTime")
    public int RefreshTime;
    @JSONField(name = "Status")
    public int Status;
    @JSONField(name = "ProtectionTime")
    public int ProtectionTime;
}
