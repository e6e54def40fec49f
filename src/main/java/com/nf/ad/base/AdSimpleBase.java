/*
 * Declares the AdParam-based ad operations (preload check, load, show, close) next to deprecated
 * variants keyed by type and place id. Every method here does nothing or returns false.
 */
package com.nf.ad.base;

import com.nf.ad.data.AdParam;
import com.nf.adapter.NFBaseAdapter;

public class AdSimpleBase extends NFBaseAdapter {

    @Deprecated
    public boolean checkAD(final int type){return false;}

    @Deprecated
    public boolean checkAD(final int type, final String placeId) {
        return false;
    }

    @Deprecated
    public void onLoadAD(final int type, final String placeId) {
    }

    @Deprecated
    public void showAd(final int type, final String placeId) {
    }

    @Deprecated
    public void showAd(final int type, final String placeId, int px, int py) {
    }

    @Deprecated
    public void closeAd(final int type) {
    }

    /**
     * 判断广告有没预加载好
     *
     * @param adParameters 广告参数
     * @return true 广告有预加载好，false 广告没加载好
     */
    public boolean checkConfigAd(AdParam adParameters) {
        return false;
    }

    /**
     * Default show does nothing.
     */
    public void showConfigAd(AdParam adParameters) {
    }

    /**
     * 对广告进行预加载
     *
     * @param adParameters 广告参数
     */
    public void onLoadConfigAd(AdParam adParameters) {
    }

    /**
     * Default show with parameters does nothing; it is separate from showConfigAd.
     */
    public void showAd(AdParam adParameters) {
    }

    /**
     * 关闭广告
     *
     * @param adParameters 广告参数
     */
    public void closeConfigAd(AdParam adParameters) {

    }
}
