/*
 * Deep link result: the link, its passthrough data and whether the link was deferred.
 */
package com.nf.model;

import com.alibaba.fastjson2.annotation.JSONField;

/**
 * Each JSONField name repeats its field's name exactly.
 */
public class NFDeepLinkData extends ModelBase {
    /**
     * The explicit names pin the JSON keys, so renaming a field in code keeps the same keys.
     */
    @JSONField(name = "mDeeplink")
    public String mDeeplink;

    @JSONField(name = "mPassthrough")
    public String mPassthrough;

    @JSONField(name = "mIsDeferred")
    public boolean mIsDeferred;
}
