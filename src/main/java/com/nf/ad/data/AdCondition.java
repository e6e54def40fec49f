/*
 * Holds one ad condition as a fastjson2-mapped record: a key, an integer value, an expression
 * string and extra text.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;
import com.nf.model.ModelBase;

public class AdCondition extends ModelBase {
    @JSONField(name = "key")
    public String key;
    @JSONField(name = "value")
    public int value;
    @JSONField(name = "expression")
    public String expression;
    @JSONField(name = "extra")
    public String extra;
}
