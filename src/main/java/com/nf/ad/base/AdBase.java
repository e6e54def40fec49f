/*
 * Keeps a registry of ad unit objects keyed "type_idx", built by reflection from the JSON
 * parameter object, and drives them through one shared message handler. init() must run before
 * anything touches mAdMap. setParaObject must run before creatorAd, and creatorAd before
 * initSubSdK, which schedules each unit's "Init" action. myHandleMessage later decodes each
 * scheduled action and calls the matching method on the unit. Show requests that arrive before a
 * unit exists are queued in mFirstShowScene and replayed once by initNewObjEnd. After that the
 * queue is dropped. Lifecycle events, fallback lookups and revenue tracking all go through the
 * same map.
 */
package com.nf.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.nf.ad.AdsStatus;
import com.nf.ad.NFAdListener;
import com.nf.ad.data.AdInfo;
import com.nf.ad.data.AdRevenueData;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.ad.data.NFAdSceneParam;
import com.nf.analytics.AnalyticsBase;
import com.nf.constant.CallBackStatus;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.util.AppInfoUtil;
import com.nf.util.BundlePool;
import com.nf.util.debug.NFDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the ad-unit registry, message scheduling and scene routing on top of AdSimpleBase;
 * subclasses fill in initAd, initMain and the other empty hooks.
 */
public class AdBase extends AdSimpleBase
{
    /**
     * Keys come from getAdKey, for example "3_2" for type 3, second entry; the map is null until
     * init() runs, and the lifecycle loops below read it directly.
     */
    protected Map<String,AdInterface> mAdMap;
    /**
     * Maps a unit key to the placeId of the first show request made before that unit existed; set
     * to null by initNewObjEnd, after which both queue methods do nothing.
     */
    protected Map<String,String> mFirstShowScene;//First display
    protected NFAdListener mListener;
    /**
     * Once true, addFirstShowScene stops recording requests.
     */
    private  boolean isNewObjEnd=false;// Judge whether a new object is created
    protected boolean mIsDebug =false;// Debug
    protected String mTagName ="nf_ad";// Tag name
    protected boolean mIsLowEndDevice=false;//Is it a low device
    protected boolean mIsAmazon=false;  //Amazon game channel

    /*******************************************************************************************************************
     * init
     *******************************************************************************************************************/
    //initialization
    @Override
    protected  void init()
    {
        // Makes init idempotent, so a second call keeps the existing maps and their contents
        // instead of replacing them.
        if(isInit)
        {
            return;
        }
        isInit =true;
        mAdMap = new HashMap<>();
        mFirstShowScene=new HashMap<>();
    }

    @Override
    protected  void initActivity()
    {
        // Creates the maps first, so the scene setup and later creatorAd calls have somewhere to
        // store data.
        init();

        GameEntry.AdManager().setAdSceneData();

        if(NFDebug.IsDebug())
        {
            NFDebug.LogD(mTagName, "Init()=> admob id:",AppInfoUtil.GetMetaStr("com.google.android.gms.ads.APPLICATION_ID"));
        }
    }

    protected  void setParaObject(String id)
    {
        // When the config is missing, mParaObject is not assigned and keeps any earlier value; the
        // null check below logs only if nothing usable is set.
        if (GameEntry.ConfigService().getConfig()!=null)
        {
            mParaObject= GameEntry.ConfigService().getConfig().getJSONObject( id);
        }
        else
        {
            NFDebug.LogE(mTagName, "Init()=> para object is null");
        }
        if(mParaObject==null)
        {
            NFDebug.LogE(mTagName,new Exception("set para object in null"));
        }
    }

    protected  String getApplovinSdkKeyHere()
    {
        String id="";
        // Returns "" when there is no parameter object; getString can still return null when the
        // key is absent.
        if(mParaObject!=null)
        {
            id = mParaObject.getString("lib_applovin_sdk_key_here");
        }
        return id;
    }

    protected  String getAppId()
    {
        // Dereferences mParaObject without a check, so this is valid only after setParaObject
        // found an object; the same holds for getAppKey.
        return mParaObject.getString("lib_app_id");
    }

    protected  String getAppKey()
    {
        return mParaObject.getString("lib_app_key_id");
    }

    /**
     * After creating the object, the method will be called to add the scene to the first display list and display the ad
     * */
    protected void  initNewObjEnd()
    {
        // The flag is set before the replay, so any addFirstShowScene call from here on returns
        // early.
        isNewObjEnd=true;
        // The native unit "8_1" is replayed only if it exists, is in Ad_None and has a queued
        // scene; the banner "2_1" is tried only when the native one was not shown.
        if(!checkFirstAdInterface("8_1"))//Native ad, if there is a native ad, the banner is not showing
        {
            checkFirstAdInterface("2_1");//Banner ad
        }
        // Dropping the queue makes later checkFirstAdInterface calls return false at once.
        if(mFirstShowScene!=null)
        {
            mFirstShowScene.clear();
            mFirstShowScene=null;
        }
    }


    /*******************************************************************************************************************
     * life cycle
     ******************************************************************************************************************/
    /** resume */
    @Override
    public void onResume()
    {
        // Each registered unit is forwarded the event; null entries are skipped.
        for (Map.Entry<String, AdInterface> entry : mAdMap.entrySet())
        {
            AdInterface ad=entry.getValue();
            if(ad!=null)
            {
                ad.onResume();
            }
        }
    }

    /** pause */
    @Override
    public void onPause()
    {
        for (Map.Entry<String, AdInterface> entry : mAdMap.entrySet())
        {
            AdInterface ad=entry.getValue();
            if(ad!=null)
            {
                ad.onPause();
            }
        }
    }

    /** stop */
    @Override
    public void onStop()
    {
        for (Map.Entry<String, AdInterface> entry : mAdMap.entrySet())
        {
            AdInterface ad=entry.getValue();
            if(ad!=null)
            {
                ad.onStop();
            }
        }
    }

    /** destroy */
    @Override
    public void onDestroy() {

        for (Map.Entry<String, AdInterface> entry : mAdMap.entrySet())
        {
            AdInterface ad=entry.getValue();
            if(ad!=null)
            {
                // Each unit is destroyed before the map is cleared, so later getAdObj lookups
                // return null.
                ad.onDestroy();
            }
        }
        mAdMap.clear();
        super.onDestroy();
    }

    public  void enterForeground()
    {

    }

    /*******************************************************************************************************************
     * Modules are called, initialized, and managed
     ******************************************************************************************************************/
    protected void initAd(Activity a)
    {
    }

    /** Create activation modules */
    public  <T extends  AdInterface> void creatorAd(String id, Class<T> adClass, int type, AdBase adBase)
    {
        // Passes "" as the second id, so no secondary parameters are attached.
        creatorAd(id,"",  adClass, type, adBase);
    }

    /**
     * Create an activation module
     *
     * @param id1  param1 Id
     * @param adClass  creator interface
     * @param type type of parameter
     * @param id2  param2 Id
     */
    public <T extends AdInterface> void creatorAd(String id1,String id2, Class<T> adClass, int type, AdBase adBase)
    {
        // Any exception in the loop is caught below and stops creation there; units already
        // created stay in mAdMap. For example, a missing constructor (Activity, NFAdParamUnit,
        // int) on adClass ends up here.
        try
        {
            if(mParaObject!=null)
            {
                JSONObject jo=mParaObject.getJSONObject(id1);
                //add ad2 data
                JSONObject jo2=null;
                JSONArray ja2=null;
                // id2 must be non-null because isEmpty is called on it; the shorter overload
                // supplies "".
                if(!id2.isEmpty())
                {
                    jo2= mParaObject.getJSONObject(id2);
                    if (jo2!=null)
                    {
                        ja2= jo2.getJSONArray(ParamValues.Values);
                    }
                }
                if(jo!=null)
                {
                    JSONArray ja = jo.getJSONArray(ParamValues.Values);
                    // One unit per array entry; the index is 1-based, so entry 0 of type 4 becomes
                    // key "4_1". A duplicate key replaces the earlier unit in the map.
                    for (int i = 0; i < ja.size(); i++)
                    {
                        NFAdParamUnit pd = ja.getObject(i, NFAdParamUnit.class);

                        //Create module object
                        T ad = adClass.getConstructor(Activity.class, NFAdParamUnit.class, int.class).newInstance(this.getActivity(), pd, type);
                        ad.SetIdx(i+1);
                        // AutoInit and LoadingTiming come from the group object jo, so every unit
                        // in the group shares them; LoadingTiming is assigned only when present.
                        ad.AutoInit=jo.getInteger(ParamValues.AutoInt);
                        if(jo.getInteger(ParamValues.LoadingTiming)!=null)
                        {
                            ad.mLoadingTiming= jo.getInteger(ParamValues.LoadingTiming);
                        }
                        ad.setAdBase(adBase);
                        String key = getAdKey(type, ad.mIdx);
                        ad.SetMapKey(key);
                        mAdMap.put(key, ad);

                        //add ad2 data
                        if(jo2!=null&&ja2!=null&&i<ja2.size())
                        {
                            ad.mParamAd2 = ja2.getObject(i, NFAdParamUnit.class);
                        }

                        NFDebug.LogD(mTagName, "CreatorAd()=> ", NFDebug.LogAdType(ad.mType), ": value:", pd.Value, ": otherValue:", pd.OtherValue);
                    }
                }
                else
                {
                    NFDebug.LogW(mTagName, "CreatorAd()=> ", NFDebug.LogAdType(type), " is not creator, param id is null");
                }
            }
            else
            {
                NFDebug.LogE(mTagName,new Exception("CreatorAd  mParaObject id is null"));
            }
        }
        catch (Exception e)
        {
            NFDebug.LogE(mTagName, e);
        }
    }

    /** Initialize all scene SDKS */
    protected  void initSubSdK()
    {
        NFDebug.LogD(mTagName, "InitSubSdK()=> Start the initial scene SDK.");
        // Scheduling rule: if the key has a pending load param and AutoInit is 0, "Init" is
        // scheduled and the mark deleted. If AutoInit is 1, "Init" is scheduled and any mark is
        // kept. Otherwise nothing is scheduled. Delay is in seconds, so a Delay of 3 gives 3000
        // ms.
        for (Map.Entry<String, AdInterface> entry : mAdMap.entrySet())
        {
            String key=entry.getKey();
            AdInterface ai=entry.getValue();
            if(GameEntry.AdManager().getLoadAdParam(key)!=null)
            {
                if(ai.AutoInit==0)
                {
                    sendMessageDelayed(key, "Init",ai.mType, (long) ai.mParamAd.Delay*1000L);
                    GameEntry.AdManager().deleLoadAdParam(key);//Delete mark
                }
                else
                {
                    if(ai.AutoInit==1)
                    {
                        sendMessageDelayed(key, "Init",ai.mType, (long) ai.mParamAd.Delay*1000L);
                    }
                }
            }
            else
            {
                if(ai.AutoInit==1)
                {
                    sendMessageDelayed(key, "Init",ai.mType, (long) ai.mParamAd.Delay*1000L);
                }
            }
        }

        //Show inspector
        GameEntry.ActivityMgr().setInspectorButton(true);
    }


    /*******************************************************************************************************************
     * Message processing
     ******************************************************************************************************************/

    @Override
    public void myHandleMessage(Message msg)
    {
        // Code 8003 calls initMain whatever the bundle holds; every other code is decoded from the
        // ActionName and ActionKey strings in the bundle.
        Bundle bundle=msg.getData();
        if(bundle!=null)
        {
            //Initializes the core class
            if(msg.what==8003)
            {
                initMain();
            }
            else
            {
                String name=bundle.getString(ParamValues.ActionName);
                String id=bundle.getString(ParamValues.ActionKey);
                // Unknown keys or names are ignored silently; the bundle is still recycled.
                AdInterface ad=getAdObj(id);
                if(ad!=null&&name!=null)
                {
                    switch (name)
                    {
                        case "Init":
                            ad.initAd();
                            break;
                        case "Load":
                            // Load is ignored with an error log if the unit has not finished
                            // initializing; it is not retried.
                            if(ad.mIsInit)
                            {
                                ad.loadAd();
                            }
                            else
                            {
                                NFDebug.LogE("nf_ad",new Exception(ad.mMapKey+" Not initialized yet"));
                            }
                            break;
                        case "Status":
                            ad.setAdStatus(AdsStatus.Ad_None);
                            break;
                        case "CloseTip":
                            ad.OnAdShowFailed();
                            break;
                        case "CheckStatus":
                            ad.CheckStatus();
                            break;
                    }
                }
            }
            // Returns the bundle to the pool after every message, so no code may keep a reference
            // to it past this point.
            BundlePool.Recycle(bundle);
        }
    }

    /*******************************************************************************************************************
     * Method invocation
     ******************************************************************************************************************/

    protected  void initMain()
    {

    }

    public  void  showAdInspector()
    {

    }
    public  void OnFailed(int type,String cpId)
    {
        // The guard checks the adapter registered as "nf_ad", while the callback goes to this
        // instance's listener. The failure reaches the listener through onVideoAdReward with
        // status CALL_FAILED.
        AdBase ab=GameEntry.Adapter().getAdBase("nf_ad");
        if(ab!=null&&ab.getListener()!=null)
        {
            AdInfo adInfo = AdInfo.Create();
            adInfo.mType=type;
            adInfo.mStatus= CallBackStatus.CALL_FAILED.intValue();
            adInfo.mPlaceId=cpId;
            getListener().onVideoAdReward(adInfo);
            // The AdInfo is pooled and recycled right after the callback, so listeners must copy
            // anything they need.
            AdInfo.Recycle(adInfo);
        }
    }

    public boolean  isShowAds()
    {
        // Always false here.
        boolean  isShow=false;


        return isShow;
    }

    public int getPlaceIdx(String placeId)
    {
        // A null placeId and an unknown placeId both give index 1.
        if(placeId==null)
        {
            return 1;
        }

        NFAdSceneParam sd = GameEntry.AdManager().getParamIdx(placeId);
        int idx;
        if(sd!=null)
        {
            idx=sd.Idx;
        }
        else//Obtain failed return 1
        {
            idx=1;
            NFDebug.LogW(mTagName, "GetPlaceIdx()=> AdBase GetPlaceIdx scene id ",placeId," is null , return default 1");
        }
        return idx;
    }

    public String getPlaceScene(String placeId)
    {
        // Returns "" when the scene is not registered.
        NFAdSceneParam sd = GameEntry.AdManager().getParamIdx(placeId);
        String scene="";
        if(sd!=null)
        {
            scene=sd.Value;
        }
        else//Obtain failed return empty
        {
            NFDebug.LogE(mTagName, "GetPlaceScene()=> scene id "+ placeId +" is null");
        }
        return scene;
    }

    protected String getAdKey(int type,int idx)
    {
        // For example, type 2 and idx 1 give "2_1".
        return type+"_"+idx;
    }

    //Get the Ad instance
    protected AdInterface getAdObj(String key)
    {
        AdInterface ad=null;
        // Returns null both before init() and for unknown keys.
        if(mAdMap!=null&&mAdMap.containsKey(key))
        {
            ad= mAdMap.get(key);
        }
        return ad;
    }

    /**
     * Always enables the fallbacks described in the three-argument overload.
     */
    public AdInterface getAdObj(int type, int idx)
    {
        return getAdObj(type, idx, true);
    }

    protected AdInterface getAdObj(int type,int idx,boolean useFallback)
    {
        AdInterface ad =getAdObj(getAdKey(type,idx));

        // Fallbacks apply only when useFallback is set: types 16 and 8 fall back to "2_1", type 17 to
        // "1_1", and type 14 to "3_1". The fallback types are not special themselves, so the
        // lookup never goes further than one step.
        if(ad==null&&useFallback)
        {
            //Some special scenes will be changed
            if(type==16)//Special scenarios
            {
                NFDebug.LogD(mTagName, "GetAdObj()=>",NFDebug.LogAdType(type)," to Banner_Bottom");
                ad=getAdObj(2,1);
            }
            else if(type==17)//Special scenarios
            {
                NFDebug.LogD(mTagName, "GetAdObj()=>",NFDebug.LogAdType(type)," to Banner_Bottom");
                ad=getAdObj(1,1);
            }
            else if(type==8)//Special scenarios
            {
                NFDebug.LogD(mTagName, "GetAdObj()=>",NFDebug.LogAdType(type)," to Banner_Bottom");
                ad=getAdObj(2,1);
            }
            else if(type==14)//Special scenarios
            {
                NFDebug.LogD(mTagName, "GetAdObj()=>",NFDebug.LogAdType(type)," to Interstitial");
                ad=getAdObj(3,1);
            }
        }
        return ad;
    }

    /**
     * On a miss, the requested key and placeId are queued for first show. Then types 8 and 14 fall
     * back to "2_1" and "3_1", passing the same placeId, so the fallback key is queued too. For
     * example, type 8 idx 1 before creation queues both "8_1" and "2_1". Types 16 and 17 have no
     * fallback here, unlike the boolean overload.
     */
    protected AdInterface getAdObj(int type, int idx, String placeId)
    {
        String key=getAdKey(type,idx);
        AdInterface ad=getAdObj(key);

        if(ad==null)
        {
            addFirstShowScene(key,placeId);
        }

        if(ad==null)
        {
            if(type==8)
            {
                ad=getAdObj(2,1,placeId);
            }
            else
            {
                if(type==14)
                {
                    ad=getAdObj(3,1,placeId);
                }
            }
        }
        return ad;
    }


    protected void addFirstShowScene(String key,String placeId)
    {
        if(isNewObjEnd)
        {
            return;
        }

        // Only the first placeId per key is kept; later requests for the same key are dropped.
        if(mFirstShowScene!=null&&!mFirstShowScene.containsKey(key))
        {
            NFDebug.LogD(mTagName, "AddFirstShowScene()=> ",key,placeId);
            mFirstShowScene.put(key,placeId);
        }
    }


    /**
     * Returns true only when showAd was actually called for the key.
     */
    private  boolean checkFirstAdInterface(String key)
    {
        if(mFirstShowScene==null)
        {
            return false;
        }

        boolean isRun=false;
        AdInterface ad= getAdObj(key);

        if(ad!=null)
        {
            if(ad.mAdStatus== AdsStatus.Ad_None&&mFirstShowScene.containsKey(key))
            {
                ad.showAd(mFirstShowScene.get(key));
                isRun=true;
            }
        }
        return isRun;
    }


    /*******************************************************************************************************************
     * Message queue
     ******************************************************************************************************************/

    protected int getWhatValue(String name)
    {
       int what;
        // Each action gets a base code; sendMessageDelayed adds the ad type, so "Load" for type 3
        // gives 192003. Unknown names map to 190000.
        switch (name)
        {
            case "Init":
                what=191000;
                break;
            case "Load":
                what=192000;
                break;
            case "Status":
                what=193000;
                break;
            case "CheckStatus":
                what=194000;
                break;
            case "CloseTip":
                what=195000;
                break;
            default:
                what=190000;
                break;
        }
        return what;
    }

    public void sendMessageDelayed(int msg,long delay)
    {
        // Sends an empty message with no bundle.
        GameEntry.Handler().sendEmptyMessageDelayed(msg,delay);
    }

    public void sendMessageDelayed(String id,String eName,int type, long delay)
    {
        //Posts the action to the handler
        Bundle bundle= BundlePool.Obtain();
        bundle.putString(ParamValues.ActionKey,id);
        bundle.putString(ParamValues.ActionName,eName);
        bundle.putInt("Type",type);
        sendMessageDelayed(bundle, type, delay);
    }

    public void sendMessageDelayed(Bundle  bundle,int type, long delay)
    {
        if(bundle!=null)
        {
            Message msg=Message.obtain();
            String eName=bundle.getString(ParamValues.ActionName);
            if(eName!=null)
            {
                // The idx is not part of the code, so units of the same type and action share one
                // message code.
                msg.what=getWhatValue(eName) +type;
                msg.setData(bundle);
                GameEntry.Handler().sendMessageDelayed(msg, delay);
            }
            else
            {
                NFDebug.LogE("nf_ad",new Exception("SendMessageDelayed actionName is null"));
            }
        }
    }

    public void removeMessages(String eName,int type)
    {
        // Cancels every pending message with that code, which means that action for all units of
        // the given type, not just one idx.
        int what=getWhatValue(eName)+type;
        GameEntry.Handler().removeMessages(what);
    }

    /*******************************************************************************************************************
     * Other methods
     ******************************************************************************************************************/

    public boolean isInterstitial()
    {
        return false;
    }

    public void changeScene(AdInterface ad)
    {
        // Only an unloaded native unit (type 8) is redirected, and only when banner "2_1" is
        // already loaded. The native unit is then marked closed and the banner shows with the
        // native unit's placeId.
        if(ad!=null&&ad.mType==8&&!ad.mIsLoaded)
        {
            AdInterface ai=getAdObj(2,1);
            if(ai!=null&&ai.mIsLoaded)
            {
                ad.mAdStatus=AdsStatus.Ad_Close;//Clear state
                NFDebug.LogW(mTagName, "ChangeScene()=> Banner_Native change Banner_Bottom");
                ai.showAd(ad.mPlaceId);
            }
        }
    }

    protected void trackAdRevenue(String adPlatform, int adType, String currencyCode, String currencyCodeMicro, double value, long valueMicro, String adUnitId, String networkName, String placeId)
    {
        AdRevenueData data = AdRevenueData.Create();
        data.eventType = "AdRevenue";
        data.adPlatform = adPlatform;
        data.currency = currencyCode;
        data.currency_micro = currencyCodeMicro;
        data.revenue = value;
        data.revenue_micro = valueMicro;
        data.adUnitId = adUnitId;


        // Format mapping: 1 and 2 are Banner, 3 Interstitial, 4 Rewarded, 5 and 8 Native, 7 App
        // Open; any other type leaves adFormat as Create left it.
        if (adType == 1 || adType == 2)
        {
            data.adFormat = "Banner";
        }
        else
        {
            if (adType == 3)
            {
                data.adFormat = "Interstitial";
            }
            else
            {
                if (adType == 4)
                {
                    data.adFormat = "Rewarded";
                }
                else if (adType == 8 || adType == 5)
                {
                    data.adFormat = "Native";
                }
                else
                {
                    if (adType == 7)
                    {
                        data.adFormat = "App Open";
                    }
                }
            }
        }
        // Logged before placeId and networkName are set, so those two fields are not in this log
        // line.
        NFDebug.LogD(mTagName, "trackAdRevenue = ", NFDebug.LogStr(data));

        data.mAdPlaceId=placeId;
        data.networkName = networkName;
        // Sent to the analytics adapter registered as "nf_singular" when present, and always
        // pushed to the event queue.
        AnalyticsBase ab=GameEntry.Adapter().analyticsBase("nf_singular");
        if(ab!=null)
        {
            ab.onEvent(data);
        }
        GameEntry.Event().push( EventTrack.OppoTrackMgr, "AdRevenue",data);
        // The record returns to its pool here, so receivers must not keep it after handling.
        data.Recycle();
    }

    public NFAdListener getListener()
    {
        return mListener;
    }

    public void setListener(NFAdListener value)
    {
        // A null listener is accepted; OnFailed checks for null before calling back.
        mListener = value;
    }

    public Map<String,AdInterface> getAdMap()
    {
        return mAdMap;
    }

    public  String getTagName()
    {
        return mTagName;
    }

    public  boolean getIsLowEndDevice()
    {
        return mIsLowEndDevice;
    }

    public boolean isAmazon()
    {
        return mIsAmazon;
    }

    protected  void init(Activity a,boolean initSdk)
    {

    }
}
