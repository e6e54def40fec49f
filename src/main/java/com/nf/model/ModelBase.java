/*
 * Gives data models JSON text through fastjson2, and also uses that text as toString.
 */
package com.nf.model;

import com.alibaba.fastjson2.JSON;

/**
 * Base of the data models: pooled, and written out as JSON.
 */
public class ModelBase extends IReference {
    public String toJSString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSString();
    }
}
