/*
 * Keeps a name-to-adapter registry from which ad, analytics, payment, Firebase and push adapters
 * are looked up. Adapters are added by name through addAdapters or initPush, and the typed getters
 * fetch an entry and cast it. getPayBase and getFBBase cache their adapter once it is found. The
 * init helpers load optional modules by class name through NFFactory's static getInstance call.
 */
package com.nf.adapter;

import android.app.Activity;

import com.nf.ad.base.AdBase;
import com.nf.analytics.AdjustBase;
import com.nf.analytics.AnalyticsBase;
import com.nf.analytics.FBBase;
import com.nf.analytics.GABase;
import com.nf.pay.PayBase;
import com.nf.util.NFFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterManager {


    /**
     * ConcurrentHashMap allows registration and lookup from different threads. Putting an existing
     * name replaces the earlier adapter, and a null name or adapter throws NullPointerException.
     */
    private final ConcurrentHashMap<String, NFBaseAdapter> mBaseAdapters = new ConcurrentHashMap<String,NFBaseAdapter>() {};
    PayBase mPayBase;
    FBBase mFBBase;//fb

    String staticMethodName = "getInstance";

    public void init(Activity activity){
    }

    public void addAdapters(String name,NFBaseAdapter baseAdapter){
        mBaseAdapters.put(name,baseAdapter);
    }

    public NFBaseAdapter getBase(String name){
        if(mBaseAdapters.containsKey(name)){
            return mBaseAdapters.get(name);
        }
        return null;
    }

    /**
     * Typed getters return null when the name is absent and throw ClassCastException when the
     * registered adapter is not of the requested type.
     */
    public AdBase getAdBase(String name){
        if(mBaseAdapters.containsKey(name)){
            return (AdBase) mBaseAdapters.get(name);
        }
        return null;
    }
    public AdjustBase getAdJustBase(String name){
        if(mBaseAdapters.containsKey(name)){
            return (AdjustBase) mBaseAdapters.get(name);
        }
        return null;
    }

    /**
     * Picks the first registered store in the fixed order below, caches it and sets its mPayLibIdx
     * to that store's index; once cached, later registrations are ignored. Returns null when no
     * store is registered and searches again on the next call.
     */
    public PayBase getPayBase(){
        if(mPayBase == null){
            if(mBaseAdapters.containsKey("nf_google_pay")){
                mPayBase = (PayBase) mBaseAdapters.get("nf_google_pay");
                this.mPayBase.mPayLibIdx = 2;
            }else if(mBaseAdapters.containsKey("nf_amazon_appstrore")){
                mPayBase = (PayBase) mBaseAdapters.get("nf_amazon_appstrore");
                this.mPayBase.mPayLibIdx = 3;
            }else if(mBaseAdapters.containsKey("nf_ru_store_pay")){
                mPayBase = (PayBase) mBaseAdapters.get("nf_ru_store_pay");
                this.mPayBase.mPayLibIdx = 4;
            }else if(mBaseAdapters.containsKey("nf_xsolla_pay")){
                mPayBase = (PayBase) mBaseAdapters.get("nf_xsolla_pay");
                this.mPayBase.mPayLibIdx = 5;
            }else if(mBaseAdapters.containsKey("nf_dukpay_pay")){
                mPayBase = (PayBase) mBaseAdapters.get("nf_dukpay_pay");
                this.mPayBase.mPayLibIdx = 6;
            }
        }
        return mPayBase;
    }

    public AnalyticsBase analyticsBase(String name){
        if(mBaseAdapters.containsKey(name)){
            return (AnalyticsBase) mBaseAdapters.get(name);
        }
        return null;
    }

    public FBBase getFBBase(String name){
        if(mBaseAdapters.containsKey(name)){
            return (FBBase) mBaseAdapters.get(name);
        }
        return null;
    }
    public GABase getGABase(String name){
        if(mBaseAdapters.containsKey(name)){
            return (GABase) mBaseAdapters.get(name);
        }
        return null;
    }
    /**
     * 获取firebase
     *
     * @return FBBase
     */
    public FBBase getFBBase() {
        // Caches the nf_firebase adapter once found; while it is absent, each call looks it up
        // again.
        if(mFBBase == null){
            mFBBase = getFBBase("nf_firebase");
        }
        return mFBBase;
    }

    public void initPush(){
        // Registers the push adapter under nf_localNotification only when NFFactory returns an
        // instance for the class.
        NFBaseAdapter localNotification = NFFactory.GetInstanceMethod("com.push.service.LocalNotification", staticMethodName);
        if (localNotification != null) {
            mBaseAdapters.put("nf_localNotification", localNotification);
        }
    }

    public void initGooglePlayCoreManager(){
        // The returned instance is neither stored nor registered.
        NFFactory.GetInstanceMethod("com.nf.google.GooglePlayCoreMgr", staticMethodName);
    }

    public void initBytePlus() {
        NFFactory.GetInstanceMethod("com.nf.byteplus.BytePlusMgr", staticMethodName);
    }

    public boolean checkLocationMgr(){
        // Reports whether NFFactory returned an instance of the location class; the instance is
        // not registered.
        NFBaseAdapter adapter = NFFactory.GetInstanceMethod("com.nf.location.LocationMgr", staticMethodName);
        return adapter != null;
    }

    public Map<String, NFBaseAdapter> getBaseAdapters() {
        return mBaseAdapters;
    }
}
