/*
 * Reads and caches facts about the running app and device, using the Application context that
 * GameEntry.ActivityMgr() supplies. Manifest meta-data, flags, channel id and package name come
 * from one ApplicationInfo, loaded lazily by the first getter that needs it. Version and install
 * times come from one cached PackageInfo. Several fields start with marker values, and their
 * getters reload while a marker remains. The other methods are independent lookups: resources by
 * id or name, orientation, tablet size, running tasks, a reflective MIUI preinstall check, a
 * generated user id and an advertising id fetched on a background thread.
 */
package com.nf.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nf.cinterface.CallBackStr;
import com.nf.constant.NFChannel;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import java.lang.reflect.Method;
import java.util.List;

public class AppInfoUtil {

    /**
     * Null until setMyApplicationInfo succeeds; getPackageName loads it on demand, while reading
     * the field directly does not.
     */
    public static String mPackageName;
    private static ApplicationInfo mAppInfo;
    /**
     * Starts empty. After loading it holds the UMENG_CHANNEL meta-data value, which is null when
     * that key is absent, unless SetChannelId has replaced it.
     */
    private static String mChannelId = "";
    /**
     * Copy of ApplicationInfo.flags; it stays 0 until the info is loaded, so isApkInDebug reports
     * false before then.
     */
    private static int mFlags;
    private static PackageInfo mPackageInfo;
    /**
     * 0 here and "1" in versionName mean not loaded yet for getVersionCode and getVersionName.
     */
    private static int versionCode;
    private static String versionName = "1";

    /**
     * Loads ApplicationInfo with meta-data once; after a success the null check turns later calls
     * into no-ops. A missing context or a failed lookup leaves every field unset, so the next call
     * tries again.
     */
    private static void setMyApplicationInfo() {
        Context mContext = GameEntry.ActivityMgr().getApplication();
        if (mContext == null) {
            NFDebug.LogE("nf_common", new Exception("App Info Util context is null"));
        }
        if (mAppInfo == null && mContext != null){
            try {
                mAppInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception ex) {
                NFDebug.LogE("nf_common", ex);
            }

            if (mAppInfo != null) {
                mFlags = mAppInfo.flags;
                // mAppInfo is already assigned at this point, so the nested setMyApplicationInfo
                // call inside GetMetaStr returns at once instead of loading again.
                mChannelId = GetMetaStr("UMENG_CHANNEL");
                mPackageName = mAppInfo.packageName;
            }
        }
    }

    public static String GetMetaStr(String key) {
        try {
            setMyApplicationInfo();
            if (mAppInfo != null) {
                // If the manifest declares no meta-data, metaData is null and the caught
                // NullPointerException yields an empty string. A missing key yields null from
                // Bundle.getString.
                return mAppInfo.metaData.getString(key);
            } else {
                NFDebug.LogE("getMetaData app null");
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return "";
    }

    public static Boolean GetMetaBool(String key) {
        try {
            setMyApplicationInfo();
            if (mAppInfo != null) {
                // Bundle.getBoolean returns false for a missing key, so callers cannot tell an
                // absent key from an explicit false.
                return mAppInfo.metaData.getBoolean(key);
            } else {
                NFDebug.LogE("getMetaData app null");
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return false;
    }


    public static int GetMetaInt(String key) {
        try {
            setMyApplicationInfo();
            if (mAppInfo != null) {
                // A missing key yields 0 from Bundle.getInt, the same value as the failure
                // fallback.
                return mAppInfo.metaData.getInt(key);
            } else {
                NFDebug.LogE("getMetaData app null");
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return 0;
    }

    public static Boolean getMetaData(Activity activity, String key) {
        try {
            // Unlike GetMetaBool, this queries the PackageManager on every call and ignores the
            // cached info.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getBoolean(key);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return false;
    }

    public static int GetResInt(int resID) {
        try {
            Context mContext = GameEntry.ActivityMgr().getApplication();
            // A null application context or an unknown resource id throws; the catch turns that
            // into 0, and the sibling getters into false, an empty string or null.
            return mContext.getApplicationContext().getResources().getInteger(resID);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return 0;
    }
    public static int[] GetResIntArray(int resID) {
        try {
            Context mContext = GameEntry.ActivityMgr().getApplication();
            // Returns null on failure, so callers must check before indexing.
            return mContext.getApplicationContext().getResources().getIntArray(resID);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return null;
    }
    public static boolean GetResBool(int resID) {
        try {
            Context mContext = GameEntry.ActivityMgr().getApplication();
            return mContext.getApplicationContext().getResources().getBoolean(resID);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return false;
    }

    public static String GetResStr(int resID) {
        try {
            Context mContext = GameEntry.ActivityMgr().getApplication();
            return mContext.getApplicationContext().getResources().getString(resID);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return "";
    }

    public static String GetChannelId() {
        // Loads only if nothing is loaded yet. A value set through SetChannelId before this first
        // load is replaced by the manifest value.
        if (mAppInfo == null) {
            setMyApplicationInfo();
        }
        return mChannelId;
    }

    public static String getPackageName() {
        if (mAppInfo == null) {
            setMyApplicationInfo();
        }
        return mPackageName;
    }

    /**
     * Suffix match: a stored channel "abc_x" matches id "x". This does not trigger loading, so
     * before any loader runs mChannelId is empty and only an empty id matches.
     */
    public static boolean isCheckChannel(final String id) {
        // A manifest without the channel key leaves mChannelId null: no channel matches.
        return mChannelId != null && mChannelId.endsWith(id);
    }

    @Deprecated
    public static String getInstallerChannel(String packageName) {
        Context mContext = GameEntry.ActivityMgr().getApplication();
        String installerPackageName = null;
        // Returns null without asking the PackageManager when the context is missing or
        // packageName is null or empty.
        if (mContext != null && packageName != null && !packageName.equals("")) {
            try {
                installerPackageName = mContext.getPackageManager().getInstallerPackageName(packageName);
            } catch (Exception e) {
                NFDebug.LogE("nf_common", e);
            }
        }
        return installerPackageName;
    }

    private static PackageInfo getPackageInfo(Context context){
        // Only a successful lookup is cached; after an exception it returns null and the next call
        // queries again.
        if (mPackageInfo != null) {
            return mPackageInfo;
        }
        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return mPackageInfo;
        } catch (Exception e){
            NFDebug.LogE("nf_common", e);
            return null;
        }
    }

    public static void setVersionCode(){
        try {
            PackageInfo packageInfo = getPackageInfo(GameEntry.ActivityMgr().getApplication());
            if (packageInfo != null){
                // On success versionCode takes the manifest value, which ends the reloading in
                // getVersionCode unless that value is itself 0.
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (Exception e){
            NFDebug.LogE("nf_common", e);
        }
    }

    public static int getVersionCode(){
        // 0 means not loaded, so each call retries until a lookup succeeds.
        if (versionCode == 0) {
            setVersionCode();
        }
        return versionCode;
    }

    public static String getVersionName(){
        // A manifest versionName of exactly "1" looks unloaded, so such an app reloads on every
        // call. A null versionName stops the retries and is returned as null.
        if (versionName != null && versionName.equals("1")) {
            setVersionCode();
        }
        return versionName;
    }

    public static long getFirstInstallTime(){
        PackageInfo packageInfo = getPackageInfo(GameEntry.ActivityMgr().getApplication());
        if (packageInfo != null){
            // Milliseconds since the epoch; 0 when the package info could not be read
            // (getLastUpdateTime works the same way).
            return packageInfo.firstInstallTime;
        }
        return 0;
    }
    public static long getLastUpdateTime(){
        PackageInfo packageInfo = getPackageInfo(GameEntry.ActivityMgr().getApplication());
        if (packageInfo != null){
            return packageInfo.lastUpdateTime;
        }
        return 0;
    }

    /**
     * 判斷指定包名的App是否有任務正在運行
     *
     * @param packageName 要檢查的包名
     * @return 正在運行回傳TRUE,否則回傳FALSE
     */
    public static boolean isAppRunning(String packageName) {
        Context mContext = GameEntry.ActivityMgr().getApplication();
        if (mContext == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) mContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        // Asks for at most 100 tasks and returns true for the first one whose base activity
        // belongs to packageName; tasks with no base activity are skipped.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list.size() <= 0) {
            return false;
        }

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity != null){
                if (NFString.Eq(info.baseActivity.getPackageName(), packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int GetResId(String resourcesName){
        return GetResId(resourcesName, "drawable");
    }

    public static int GetResId(String resourcesName, String defType){
        int resId = 0;
        Context mContext = GameEntry.ActivityMgr().getApplication();
        if (mContext != null) {
            // getIdentifier returns 0 when no resource of that name and type exists, the same
            // value as when the context is missing.
            resId = mContext.getResources().getIdentifier(resourcesName, defType, mContext.getPackageName());
        }
        return resId;
    }

    /**
     * 判断是否竖向
     */
    public static boolean IsPortrait() {
        Context mContext = GameEntry.ActivityMgr().getApplication();
        boolean isPortrait = false;
        if (mContext != null) { // Portrait | Landscape
            // ORIENTATION_LANDSCAPE and ORIENTATION_UNDEFINED both leave the result false.
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            }
        }
        return isPortrait;
    }

    private static String mDataTowerId;
    public static String getDataTowerId(){
        return mDataTowerId;
    }
    public static boolean isApkInDebug(){
        try {
            // Reads only the cached flags and never loads them itself.
            if ((mFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        }
        catch (Exception ex) {
        }
        return false;
    }
    public static void setDataTowerId(String dataTowerId){
        mDataTowerId = dataTowerId;
    }

    public static String GetUUIDDIYUserId() {
        // A stored non-empty id is returned unchanged, so the hash below is computed only when no
        // id has been saved yet.
        String userId = NFSetting.GetString("UUIDDIYUserId", "");

        //如果值生成過就不在生成
        if (NFString.IsNullOrEmpty(userId)) {
           // Mixes brand, model, current time, a random number and first-install time, so the
           // hashed input differs between devices and between calls.
           userId = NFString.getMD5(Build.BRAND + System.currentTimeMillis() + Build.MODEL + Math.random() * 1000000 + AppInfoUtil.getFirstInstallTime());
            NFSetting.SetString("UUIDDIYUserId", userId);
        }
        return userId;
    }

    private static String advertisingId = null;

    /**
     * Fetch state: 0 not started, 1 running, 2 succeeded, 3 failed. Only 0 starts a fetch, so
     * after a failure no new fetch starts while the process lives.
     */
    private static int mAdvertisingIdState = 0;

    public static String GetAdvertisingId() {
        return GetAdvertisingId(null);
    }

    public static String GetAdvertisingId(final CallBackStr callBackStr) {
        // Re-read from settings on every call, which also overwrites whatever the field held.
        advertisingId = NFSetting.GetString("AdvertisingId", "");

        // With a stored id, the callback runs synchronously on the caller's thread.
        if (!NFString.IsNullOrEmpty(advertisingId)) {
            NFDebug.LogD("nf_common", "gaid 2>>>>>> =", advertisingId);
            if (callBackStr != null) {
                callBackStr.onCallBack(advertisingId);
            }
            return advertisingId;
        }

        // At most one fetch thread is ever started. Calls made while it runs, or after it fails,
        // return the stored value (the empty default) and their callbacks are never invoked.
        if (mAdvertisingIdState == 0) {

            mAdvertisingIdState = 1;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = GameEntry.ActivityMgr().getApplication();
                        // Resolved by reflection: if Google Play services is not on the classpath,
                        // Class.forName throws and the catch sets state 3. getAdvertisingIdInfo
                        // blocks and must not run on the main thread, so it runs on this worker
                        // thread.
                        Class adIdCls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Method method = adIdCls.getMethod("getAdvertisingIdInfo", Context.class);
                        Object adInfoObj = method.invoke(null, context);
                        Class infoCls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                        // Kept in a local: a call made meanwhile resets the shared field.
                        String id = (String) infoCls.getMethod("getId").invoke(adInfoObj);
                        advertisingId = id;
                        mAdvertisingIdState = 2;
                        NFSetting.SetString("AdvertisingId", id);
                        NFDebug.LogD("nf_common", "gaid 1>>>>>> =", id);

                        // This callback runs on the worker thread, not on the caller's thread.
                        if (callBackStr != null) {
                            callBackStr.onCallBack(id);
                        }
                    } catch (Exception ex) {
                        NFDebug.LogE("nf_common", ex);
                        mAdvertisingIdState = 3;
                        advertisingId = null;
                    }
                }
            }).start();
        }
        // Returns at once, normally before the worker finishes, so a first call yields the empty
        // stored value and the real id arrives only through the callback.
        return advertisingId;
    }

    public static boolean IsPad(Context context) {
        if (context == null) {
            return false;
        }

        // True for the LARGE or XLARGE screen-size buckets; the physical-size check below can only
        // turn false into true.
        boolean isPad = (context.getResources().getConfiguration().
                screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return isPad;
        }

        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return isPad;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Diagonal in inches from pixels divided by dots per inch on each axis. For example,
        // 1200x1920 at 213 dpi gives about 5.63 and 9.01 inches, so sqrt(31.7 + 81.2) ≈ 10.6 and
        // the device counts as a pad.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        isPad = isPad || screenInches >= 7.0;
        return isPad;
    }

    public static boolean CheckPreinstallMiApp() {
        String TAG = "OnlinePreInstall";
        boolean isPreinstall = false;
        try {
            String packageName = getPackageName();
            // The class exists only on MIUI; elsewhere the lookup throws, and the method logs and
            // returns false.
            Class<?> clz = Class.forName("miui.os.MiuiInit");
            Method md = clz.getMethod("isPreinstalledPackage", String.class);
            isPreinstall = (Boolean) md.invoke(null, packageName);
        } catch (Exception e) {
            NFDebug.LogE(TAG, "Not Applicable System");
        }

        return isPreinstall;
    }

    public static boolean CheckPrivacyPolicy() {
        // Triggers the lazy load through GetChannelId and needs an exact match, not a suffix
        // match, with the NFChannel value.
        if (NFString.Eq(AppInfoUtil.GetChannelId(), NFChannel.TCL_MAX.value())) {
            return true;
        }
        return false;
    }

    public static void SetChannelId(String channelId) {
        // Overrides the channel for GetChannelId and isCheckChannel; if nothing has been loaded
        // yet, the first load replaces it.
        mChannelId = channelId;
    }
}
