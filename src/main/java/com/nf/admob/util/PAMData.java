/*
 * Holds one user group's value and the two-number revenue range that selects it.
 */
package com.nf.admob.util;

import com.alibaba.fastjson2.annotation.JSONField;
import com.nf.model.ModelBase;

import java.util.List;

public class PAMData extends ModelBase {

    @JSONField(name = "value")
    protected String value;

    @JSONField(name = "range")
    protected List<Double> range;
}
