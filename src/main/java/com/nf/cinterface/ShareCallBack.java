package com.nf.cinterface;

/**
 * Receives the share status and the login result as JSON.
 */
public interface ShareCallBack {

    /***
     *分享回调
     * @param status
     */
    public void onShareCallBack(final int status);


    /***
     *登陆回调
     * @param jsonStr
     */
    public void onLoginCallBack(final String jsonStr);
}
