package com.nf.ad;

import com.nf.ad.data.AdInfo;

/**
 * ad data callback class
 * */
public class NFAdListener
{
    /**
     * initial event callback
     */
    public void initStartSdk()
    {
    }

    /**
     * sdk initialization completed event callback
     */
    public void initSdkFinish()
    {
    }

    /**
     * checked changed callback
     */
    public void onCheckedChanged()
    {
    }

    /**
     * ad status callback
     * @param data ad data
     */
    public void onAdStatusListen(AdInfo data)
    {
    }

    /**
     * ad revenue data callback
     * @param data ad data
     */
    public void onAdRevenueListen(AdInfo data)
    {
    }

    /**
     * ad impression data callback
     * @param data ad data
     */
    public void onAdImpressionListen(AdInfo data)
    {
    }

    /**
     * China ad callback
     * @param function callback function name
     * @param value callback value
     * @param message data information
     */
    public void chinaSDKCall(String function, String value, String message)
    {
    }

    /**
     * reward ad receiving callback
     * @param data ad data
     */
    public void onVideoAdReward(AdInfo data)
    {
    }
}
