/*
 * Callback receiving a login result: platform id, status and code.
 */
package com.nf.cinterface;

public interface LoginCallBack {
    public void onCallBack(final int platformId, final int status, String code);
}
