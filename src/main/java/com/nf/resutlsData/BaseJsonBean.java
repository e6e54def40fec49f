/*
 * Gives every subclass a toString that serializes its fields to JSON through fastjson2.
 */
package com.nf.resutlsData;

import com.alibaba.fastjson2.JSONObject;

import java.io.Serializable;

public class BaseJsonBean implements Serializable {

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
