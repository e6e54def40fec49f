/*
 * Reports ad SDK lifecycle events as one analytics event. Analytics packs the given fields into a
 * pooled NFBundle tagged with the platform set through SetPlatform, then hands it to the Firebase
 * adapter from GameEntry. AnaInit and AnaInitSuccess share mInitTime, so AnaInit must run first
 * for the reported init duration to mean anything.
 */
package com.nf.ad.data;

import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.NFBundle;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;

public class AdAnalytics {

    private static String _platform;
    public static void SetPlatform(String platform){_platform = platform;}
    public static void Analytics(String type, String name, String ad_value, String ad_source, String errorCode, double revenue, long time) {
        // A missing platform or type is only logged; the event is still built and sent.
        if(NFString.IsNullOrEmpty(_platform)){
            NFDebug.LogE("nf_ad","platform is null");
        }
        String eventName = ParamValues.E_Ad_Event;
        if (type == null) {
            NFDebug.LogE("nf_ad","ad type is null");
        }
        NFBundle bundle = NFBundle.Create(ParamValues.AdPlatform,_platform);
        bundle.mEventName = eventName;
        bundle.putBundle(ParamValues.d_str_type, type);
        if (!NFString.IsNullOrEmpty(name)) {
            bundle.putBundle(ParamValues.d_str_name, name);
        }
        if (!NFString.IsNullOrEmpty(ad_value)) {
            bundle.putBundle(ParamValues.d_str_value, ad_value);
        }
        if (!NFString.IsNullOrEmpty(ad_source)) {
            bundle.putBundle(ParamValues.d_str_source, ad_source);
        }
        if (!NFString.IsNullOrEmpty(errorCode)) {
            bundle.putBundle(ParamValues.D_Error, errorCode);
        }

        // time is in milliseconds, reported in seconds
        if (time >= 0) {
            // For example 2500 ms becomes 2.5; callers pass -1 to leave the field out.
            bundle.putBundle(ParamValues.D_Time, time /1000.0);
        }
        // Revenue is added only when positive, so the -1.0 passed by the init calls adds nothing.
        if(revenue > 0){
            bundle.putBundle("value",revenue);
        }
        if(GameEntry.FBBase() != null){
            GameEntry.FBBase().onEvent(eventName,bundle);
        }
        // Recycled whether or not the event was sent.
        bundle.recycle();
    }


    private static long mInitTime;
    public static void AnaInit() {
        mInitTime = NFTimes.CurrentTimeMillis();
        Analytics("init", "","","","",-1.0,-1);
    }
    public static void AnaInitSuccess() {
        long time = NFTimes.CurrentTimeMillis() - mInitTime;
        Analytics(ParamValues.D_Init_Success, "","","","", -1.0,time);
    }
}
