/*
 * Carries one keyed value in several typed slots; each field is serialized under its own name
 * through the inherited JSON toString.
 */
package com.nf.resutlsData;

import com.alibaba.fastjson2.annotation.JSONField;

public class ModelBaseData extends BaseJsonBean {
    @JSONField(name = "valueInt")
    public int valueInt;
    @JSONField(name = "valueString")
    public String valueString;
    @JSONField(name = "valueFloat")
    public float valueFloat;
    @JSONField(name = "valueDouble")
    public double valueDouble;
    @JSONField(name = "key")
    public String key;
}
