/*
 * Turns app usage into threshold events for two analytics destinations (Firebase and Singular),
 * covering retention days, online time, ad shows, ad watch time, level ends and ad revenue.
 * Callers report through setEventName or sendAdsRevenue, which pick the active configs for a key,
 * filter them by TimeType and run setAnalytics or sRevenue once per destination. Counters, the
 * index of the next threshold and revenue sums are stored through UserMgr and NFSetting, so
 * progress carries across launches. Events built before the analytics base finishes initializing
 * wait in mEventBIList, and the timer started by init drains that queue and reports online time.
 * init reads the first-open time and gameTime that initApp sets, so initApp is expected to run
 * first.
 */
package com.nf.analytics;

import com.alibaba.fastjson2.JSONObject;
import com.nf.constant.AnalyzeType;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.model.AnalyticsConfig;
import com.nf.util.NFBundle;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.NFTimes;
import com.nf.util.debug.NFDebug;
import com.nf.util.evaluator.NFEvaluator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UniversalRBI {
    public static final String TAG = "nf_common_bi";
    /**
     * Latched by getIsInitAnalytics: once true it is never re-checked.
     */
    boolean isInitAnalytics = false;
    /**
     * Synchronized because callers add bundles on their own threads while the timer thread removes
     * from the head, giving first-in, first-out delivery.
     */
    private final List<NFBundle> mEventBIList = Collections.synchronizedList(new ArrayList<>());

    public void initApp(){

        // A stored 0 means no first-open time yet, so only the first launch writes it and running
        // days are counted from then.
        if (NFSetting.GetLong(ParamValues.S_First_Open_Time) == 0) {
            NFSetting.SetLong(ParamValues.S_First_Open_Time, System.currentTimeMillis());
        }

        // Start of the first online-time window that the timer measures.
        gameTime = System.currentTimeMillis();
    }

    private long gameTime;
    /**
     * Milliseconds spent paused inside the current timer window; subtracted at the next tick and
     * then cleared.
     */
    long pauseTime;
    long startPauseTime;
    public void onResume(){
        // Example: gameTime 0, pause at 2000 ms, resume at 10000 ms gives pauseTime 8000, so a
        // tick at 12000 ms reports 12000 - 0 - 8000 = 4000 ms online.
        if (isTimerStarted && startPauseTime > 0){
            pauseTime += (System.currentTimeMillis() - startPauseTime);
        }
        isPause = false;
    }

    public void onPause(){
        // While paused the tick does nothing, so gameTime stays put and the paused span is removed
        // via pauseTime on resume.
        isPause = true;
         if (isTimerStarted){
             startPauseTime = System.currentTimeMillis();
         }
    }

    long mRunningDays = 0;
    boolean isPause = false;
    boolean isTimerStarted = false;
    public void init(){

        try {
            long firstOpenTime = NFSetting.GetLong(ParamValues.S_First_Open_Time);
            // Calendar days between the first open and now, kept for runningDays().
            long runningDays = NFTimes.DiffCalendarDays(firstOpenTime);
            mRunningDays = runningDays;
            NFDebug.LogD(TAG,"running_days=",
                    NFDebug.LogStr(runningDays),",",ParamValues.S_First_Open_Time,"=",
                    NFDebug.LogStr(firstOpenTime));
            // Comparing with the stored day count makes the Retention event and the daily resets
            // happen once per new day value, not on every launch.
            if (mRunningDays != NFSetting.GetLong(ParamValues.S_Running_Days)) {
                NFSetting.SetLong(ParamValues.S_Running_Days, mRunningDays);
                // Retention counts are not accumulated in setAnalytics, so this day number is
                // matched as is against the config's day list.
                setEventName(ParamValues.Retention, mRunningDays, 0, 0);
                NFSetting.SetBool(ParamValues.FB_APP_UPDATE, false);
                GameEntry.UserMgr().cleanDayData();
            }
            // Set before scheduling so onPause starts recording pause times from now on.
            isTimerStarted = true;

            // Every 5 seconds: flush one queued event and report the online time since the last tick
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (!isPause){
                        long curTime = System.currentTimeMillis();
                        long onlineTime = curTime - gameTime - pauseTime;
                        // The lock plus a single remove per tick sends at most one queued event
                        // per tick; twelve queued events take about a minute to drain.
                        if (getIsInitAnalytics() && !isLockRunAnalytics){
                            if (!mEventBIList.isEmpty()){
                                isLockRunAnalytics = true;
                                try {
                                    analytics(mEventBIList.remove(0));
                                } catch (Exception e) {
                                    NFDebug.LogE(TAG,"analytics " + e.getMessage());
                                }finally {
                                    isLockRunAnalytics = false;
                                }
                            }
                        }
                        // Online time is reported on every unpaused tick, even before analytics is
                        // ready; setAnalytics adds each interval to the stored total.
                        onOnlineTime(onlineTime,curTime);
                        pauseTime = 0;
                        // Restarting the window means the next tick reports only new time, not a
                        // running total.
                        gameTime = curTime;
                    }
                }
            };
            Timer timer = new Timer();
            // First tick after 1 s, then every 5 s on the Timer's own thread.
            timer.schedule(task, 1000L, 5000);

        } catch (Exception e) {
            NFDebug.LogE(TAG,"init " + e.getMessage());
        }

    }

    boolean isLockRunAnalytics = false;
    public boolean getIsInitAnalytics(){
        if (!isInitAnalytics){
            // Stays false, and is re-checked on each call, until FBBase exists and reports its
            // init finished.
            isInitAnalytics = GameEntry.FBBase() != null && GameEntry.FBBase().isInitFinished();
        }
        return isInitAnalytics;
    }
    public void levelEnd() {
        // One GameEnd per level; setAnalytics adds it to the stored count.
        setEventName(ParamValues.GameEnd, 1, 0, 0);
    }


    public void purchase_success(String pId){
        initPurchase();
        analytics("purchase_success_times",pId);
        // The revenue event is sent only when purchase_ids_List is loaded and maps this product
        // id.
        if ((purchase_ids_List != null) && purchase_ids_List.containsKey(pId)){
            analytics("purchase_redvenue_" + purchase_ids_List.getString(pId),pId);
        }
    }

    protected void sendData(AnalyticsConfig config, String keyIdx,long idx,String unit,String logTxt,double targetValue,double targetValue2,long curCount,AnalyzeType type){
        int needValue = (int)(targetValue2);
        // The stored index moves past this threshold before sending, so the same threshold never
        // fires twice.
        GameEntry.UserMgr().setNoteIdx(keyIdx,idx + 1 ,false);
        // targetValue2 names the event and targetValue is the value sent. For Online with threshold 5, the
        // name ends in "5m" and the value is "300000".
        String needEvent = config.EventKey + needValue + unit;
        // For MiBI users, GameEnd and Online get fixed names; e.g. GameEnd threshold 10 with
        // TimeType 102 is named "firstday_complete_10".
        if (GameEntry.UserMgr().isMiBI()){
            if (NFString.Eq(config.EventName,ParamValues.GameEnd)){
                if (config.TimeType == 102){
                    needEvent = "firstday_complete_" + needValue;
                }else if (config.TimeType == 100){
                    needEvent = "game_complete_" + needValue;
                }
            }else if (NFString.Eq(config.EventName,ParamValues.Online)){
                if (config.TimeType == 100){
                    needEvent = "duration_" + needValue + unit;
                }
            }
        }
        // Truncated to int; an AdsTime threshold of 30 s is sent as "30000".
        int sentValue = (int)targetValue;
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_value, String.valueOf(sentValue));
        bundle.mEventName = needEvent;
        bundle.mEventType = type.getValue();
        // Sent at once when analytics is ready, otherwise left for the timer to flush.
        if (getIsInitAnalytics()){
            analytics(bundle);
        }else{
            mEventBIList.add(bundle);
        }
        NFDebug.LogD(TAG,logTxt,needEvent," targetValue=",NFDebug.LogStr(targetValue)," targetValue2=",NFDebug.LogStr(targetValue2),",curCount =",NFDebug.LogStr(curCount));
    }

    protected void setAnalytics(AnalyticsConfig config, long intV,AnalyzeType type, double ecpm){
        // When the ecpm condition fails the method returns before counting, so that call is not
        // added to the stored count.
        if (config.ConditionType == 50401){
            boolean passed = NFEvaluator.GetBooleanResult(config.Evaluator,ParamValues.Ecpm,ecpm);
            if (!passed){
                return;
            }
        }
        // Singular uses its own count and index keys, letting each destination progress through
        // its own list.
        String countKey = config.EventKey;
        if (type == AnalyzeType.Singular){
            countKey = config.EventSingularKey;
        }
        long curCount = GameEntry.UserMgr().getNoteCount(countKey);
        boolean shouldSend = false;
        double targetValue = 0;
        double targetValue2 = 0;
        String unit = "n";
        String logTxt = "BI ";
        // Except for retention, thresholds are compared against the accumulated count
        if (!NFString.Eq(config.EventName,ParamValues.Retention)){
            intV += curCount;
            GameEntry.UserMgr().setNoteCount(countKey,intV,false);
        }
        String needKeyIdx = config.EventKeyIdx;
        if (type == AnalyzeType.Singular){
            needKeyIdx = config.EventSingularKeyIdx;
        }
        // Index into the threshold list of the next threshold to fire; once it reaches the list
        // size nothing more is sent for this key.
        int idx = GameEntry.UserMgr().getNoteIdx(needKeyIdx).intValue();
        List<Double> needList = null;
        if (type == AnalyzeType.Firebase){
            needList = config.GetFirebaseList();
        }else if (type == AnalyzeType.Singular){
            needList = config.GetSingularList();
        }
        if (type == AnalyzeType.Singular){
            logTxt = "BI Singular ";
        }else{
            logTxt = "BI Firebase ";
        }

        if (needList != null){
            // Retention ignores the index and sends when the day number equals any listed day,
            // unit "d".
            if (NFString.Eq(config.EventName, ParamValues.Retention)){
                for (int i = 0; i < needList.size(); i++) {
                    double curValue = needList.get(i);
                    if (curValue == intV) {
                        NFDebug.LogD(TAG, logTxt, "Day", NFDebug.LogStr(intV));
                        shouldSend = true;
                        unit = "d";
                        targetValue2 = curValue;
                        targetValue = curValue;
                        break;
                    }
                }
            }else{
                // Only the threshold at idx is checked, so a count that jumps past several
                // thresholds fires one per call.
                if (idx < needList.size()){
                    double threshold = needList.get(idx);
                    targetValue2 = threshold;
                    targetValue =threshold;
                    // Thresholds are in seconds and intV in milliseconds: threshold 30 with
                    // accumulated 31000 ms sends, 30000 ms does not.
                    if (NFString.Eq(config.EventName,ParamValues.AdsTime)){
                        unit = "s";
                        targetValue = threshold * 1000;
                        if (intV > targetValue){
                            shouldSend = true;
                        }
                    }else if (NFString.Eq(config.EventName,ParamValues.Online) || NFString.Eq(config.EventName,ParamValues.OnlineOnce)){
                        unit = "m";
                        targetValue = threshold * 60 * 1000;
                        if (intV > targetValue){
                            shouldSend = true;
                            if (GameEntry.UserMgr().isMiBI() && NFString.Eq(config.EventName,ParamValues.Online)){
                                // The last Online threshold is named after the one before it: list
                                // [5, 10, 30] at index 2 sends "duration_10m+" with value 1800000.
                                if (config.TimeType == 100 && idx == needList.size() - 1){
                                    unit = "m+";
                                    if (idx > 0){
                                        targetValue2 = needList.get(idx - 1);
                                    }
                                }
                            }
                        }
                    }else{
                        // Counted events step by one, so exact equality fires once; list [1, 5,
                        // 10] fires on the 1st, 5th and 10th show.
                        if (intV == threshold){
                            shouldSend = true;
                        }
                    }
                }
            }
        }
        if (shouldSend){
            sendData(config,needKeyIdx,idx,unit,logTxt,targetValue,targetValue2,intV,type);
        }
    }

    protected void setFirebaseAnalytics(AnalyticsConfig config, long intV, double ecpm){
        List<Double> list = config.GetFirebaseList();
        if (list == null) {
            return;
        }
        setAnalytics(config,intV,AnalyzeType.Firebase,ecpm);
    }

    protected void setSingularAnalytics(AnalyticsConfig config, long intV, double ecpm){
        List<Double> list = config.GetSingularList();
        if (list == null) {
            return;
        }
        setAnalytics(config,intV,AnalyzeType.Singular,ecpm);
    }

    /**
     * Runs every config with Status 1 for the key; curTimeMill 0 means use the current time, while
     * online ticks pass their tick time.
     */
    protected void setEventName(String eventNameKey, long intV,long curTimeMill,double ecpm ){
        List<AnalyticsConfig> list = GameEntry.UserMgr().getAnalyticsConfigMapList(eventNameKey);
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                AnalyticsConfig config = list.get(i);
                if (config.Status == 1){
                    if (config.TimeType == 100 || config.TimeType == 101) {
                        setFirebaseAnalytics(config,intV,ecpm);
                        setSingularAnalytics(config,intV,ecpm);
                    }else if (config.TimeType == 102){
                        // Only within TimeValue hours after the first open
                        long firstOpenTime = NFSetting.GetLong(ParamValues.S_First_Open_Time);
                        if (curTimeMill == 0){
                            curTimeMill = NFTimes.CurrentTimeMillis();
                        }
                        long dif = curTimeMill - firstOpenTime;
                        // TimeValue is hours, e.g. 24 gives a window of 86400000 ms after the
                        // first open.
                        if (dif <= config.TimeValue * 3600000L){
                            setFirebaseAnalytics(config, intV, ecpm);
                            setSingularAnalytics(config, intV, ecpm);
                        }
                    }
                }
            }
        }

    }


    /**
     * Each listed threshold keeps its own revenue sum in NFSetting; when a sum exceeds its
     * threshold the total is sent in USD and the sum restarts at 0.
     */
    protected void sRevenue(AnalyticsConfig config,AnalyzeType type,double revenue){
        List<Double> needList = null;
        String keyPrefix = "";
        if (type == AnalyzeType.Firebase){
            needList = config.GetFirebaseList();
            keyPrefix = "FF";
        }else if (type == AnalyzeType.Singular){
            needList = config.GetSingularList();
            keyPrefix = "SS";
        }
        if (needList == null) {
            return;
        }
        for (int j = 0; j < needList.size(); j++) {
            double  threshold = needList.get(j);
            // Dots are dropped from the threshold text: 0.01 becomes "001", giving
            // "Total_Ads_Revenue_001".
            String otherKey = String.valueOf(threshold);
            otherKey = otherKey.replace(".","");
            String eventName = config.EventName + "_" + otherKey;
            String settingKey = keyPrefix + eventName;
            // This one event's Firebase sum is stored under the fixed setting name that
            // FirebaseManager also sums into; its Singular sum keeps the SS prefix.
            if (type == AnalyzeType.Firebase && NFString.Eq("Total_Ads_Revenue_001",eventName)){
                settingKey = "TaichiTroasCache";
            }
            // Stored as a float, so sums carry float precision.
            float value = NFSetting.GetFloat(settingKey);
            value += revenue;
            double sum =  value;
            // Example: threshold 0.01, stored 0.008 plus revenue 0.003 gives 0.011, which is sent
            // and reset to 0; any amount above the threshold is not carried over.
            if (sum > threshold ){
                NFBundle bundle = NFBundle.Create("currency", "USD");
                bundle.bundle().putDouble("value", sum);
                bundle.mEventName = eventName;
                bundle.mEventType = type.getValue();
                if (getIsInitAnalytics()){
                    analytics(bundle);
                }else{
                    mEventBIList.add(bundle);
                }
                NFSetting.SetFloat(settingKey, 0);
            }else{
                NFSetting.SetFloat(settingKey, (float)sum);
            }
        }
    }

    public void sendAdsRevenue(String eventNameKey, double revenue ){
        List<AnalyticsConfig> list = GameEntry.UserMgr().getAnalyticsConfigMapList(eventNameKey);
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                AnalyticsConfig config = list.get(i);
                if (config.Status == 1){
                    // Only TimeType 103 configs handle revenue, each feeding both destinations.
                    if (config.TimeType == 103) {
                        sRevenue(config,AnalyzeType.Firebase,revenue);
                        sRevenue(config,AnalyzeType.Singular,revenue);

                    }
                }
            }
        }
    }

    public void intShow(double ecpm){
        // Start time for the watch duration that adClose measures.
        adStartTime = NFTimes.CurrentTimeMillis();
        setEventName(ParamValues.IntShow, 1,0, ecpm );
    }

    public void adClose(){
        long currentMS = NFTimes.CurrentTimeMillis();
        // Milliseconds since the last intShow or rvShow, added to the AdsTime total.
        long intV = currentMS - adStartTime;
        setEventName(ParamValues.AdsTime, intV, 0,0 );
    }

    private long adStartTime;

    public void rvShow(double ecpm){
        adStartTime = NFTimes.CurrentTimeMillis();
        setEventName(ParamValues.RvShow, 1,0, ecpm );
    }

    private  void onOnlineTime(long onlineTime,long curTimeMill){
        // Both keys receive the same interval, each with its own configs and counters.
        setEventName(ParamValues.Online,onlineTime,curTimeMill,0);
        setEventName(ParamValues.OnlineOnce,onlineTime,curTimeMill,0);
    }

    private JSONObject purchase_ids_List = null;
    private boolean isReadPurchase = false;
    private void initPurchase(){
    }
    public long runningDays(){
        // Day count from the last init; 0 before init runs.
        return mRunningDays;
    }






    @Deprecated
    public void analytics(String eventName,String idx){
        // Sends straight to FBBase, skipping both the ready check and the queue.
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_value, idx);
        if (GameEntry.FBBase() != null) {
            GameEntry.FBBase().onEvent(eventName, bundle);
        }
        bundle.recycle();
    }

    protected void analytics(NFBundle bundle){
        // Routed by mEventType; the bundle is recycled on every path, so it must not be used after
        // this call.
        if (bundle.mEventType == AnalyzeType.Firebase.getValue()) {
            if (GameEntry.FBBase() != null) {
                GameEntry.FBBase().onEvent(bundle.mEventName, bundle);
            }
        }else {
            if (bundle.mEventType == AnalyzeType.Singular.getValue()) {
                // The Singular path sends only the event name, falling back to the nf_appsflyer
                // base when nf_singular is absent.
                AnalyticsBase singular =  GameEntry.Adapter().analyticsBase("nf_singular");
                if (singular != null){
                    singular.onEvent(bundle.mEventName);
                }else{
                    AnalyticsBase appsflyer = (AnalyticsBase) GameEntry.Adapter().getBase("nf_appsflyer");
                    if (appsflyer != null) {
                        NFDebug.LogD(TAG,"Appsflyer ",bundle.mEventName);
                        appsflyer.onEvent(bundle.mEventName);
                    }
                }
            }
        }
        bundle.recycle();
    }

}
