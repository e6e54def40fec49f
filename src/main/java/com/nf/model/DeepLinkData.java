package com.nf.model;

import i5.b_2;

/**
 * Each b_2 name repeats its field's name exactly.
 */
public class DeepLinkData extends ModelBase {
    @b_2(name = "mDeeplink")
    public String mDeeplink;

    @b_2(name = "mPassthrough")
    public String mPassthrough;

    @b_2(name = "mIsDeferred")
    public boolean mIsDeferred;
}
