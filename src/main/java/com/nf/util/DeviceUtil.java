package com.nf.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

/**
 * Handle phone settings that need to be changed，Device and phone details，The screen color pixel value for displaying the image information on the phone is obtained，In addition, some data （Permission、Privacy） It is encapsulated in this class。<br>
 * <p>1、Settings related to device vibration</p>
 * <p>2、Manage user readable data (The unique ID of the phone, etc.)</p>
 * <p>3、For auxiliary data conversion and management (density、dpi)</p>
 * <p>4、For obtaining phone screen sizes and conversions between pixel values</p>
 */
public class DeviceUtil {
    private static DisplayMetrics mDm;
    static int widthPixels;
    static int heightPixels;
    public static final int READ_PHONE_STATE = 1000;
    public static String m_androidId = "";
    public static String m_deviceId = "";
    public static String m_uuid = "";
    /**
     * hand over to jni to obtain the device ID
     */
    public static String m_ddeviceIdJni = "";
    /**
     * Get total memory,MB
     * @param context context
     */
    public static long GetTotalMem(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memInfo);
        // Integer division to MB. For example, 3,221,225,472 bytes gives 3072.
        return memInfo.totalMem / (1024 * 1024);
    }




    /**
     * Whether the device is a low end device; the result is cached in the settings once detected
     * @param context context
     */
    public static boolean IsLowEndDevice(Context context)
    {
        // Only a true result is persisted. A device judged not low end is judged again on every
        // call, and its level is reported each time.
        boolean lowEndDevice = NFSetting.GetBool("isLowMemoryDevice");
        if (!lowEndDevice) {
            int deviceLevel= DeviceThemis.judgeDeviceLevel(GameEntry.ActivityMgr().getActivity());
            // Level 0 is the only level treated as low end. Once it is stored, later calls return
            // true without running the check.
            if (deviceLevel==0) {
                lowEndDevice = true;
                NFSetting.SetBool("isLowMemoryDevice", true);
            }
            if (GameEntry.FBBase()!=null) {
                GameEntry.FBBase().setUserProperty("DeviceLevel", "Level_" + deviceLevel);
            }
        }
        return lowEndDevice;
    }


    // region Private

    /**
     * Set device identification from the stored UUID
     * @param context context
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Deprecated
    public static void setDeviceInfo(Context context)
    {
        // getUUID fills m_uuid as a side effect. m_deviceId falls back to it only while it is null
        // or empty.
        DeviceUtil.getUUID(context);
        if(m_deviceId==null || m_deviceId.isEmpty())
            m_deviceId = m_uuid;
        // After this call, the JNI-facing ID always equals m_deviceId.
        m_ddeviceIdJni = m_deviceId;
    }

    /**
     * A random ID is generated the first time it is used，
     * Stored using key-value pairs,Call again after saving to retrieve from SP ID.
     * @param context context
     * @return Random generatedUUID
     */
    @Deprecated
    public static String getUUID(Context context){
        // The preferences are read at most once while m_uuid stays non-empty. With a null context
        // nothing is loaded and "" is returned.
        if(m_uuid.isEmpty() && context!=null) {
            m_uuid = context.getSharedPreferences("data", Context.MODE_PRIVATE)
                    .getString("m_uuid", "");
            if (m_uuid.isEmpty()) {
                // A new UUID is created only when none is stored. apply() writes asynchronously,
                // so the value is returned before the write finishes.
                m_uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor sp = context.getSharedPreferences(
                        "data", Context.MODE_PRIVATE).edit();
                sp.putString("m_uuid", m_uuid);
                sp.apply();
            }
        }
        return m_uuid;
    }

    @Deprecated
    public static String getAndroidId(Context context)
    {
        try {
            // Cached after the first non-empty read. An empty result falls back to m_uuid, which
            // is still empty unless getUUID ran earlier. Any exception logs and returns "".
            if (m_androidId.isEmpty()) {
                m_androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (m_androidId.isEmpty()) {
                    m_androidId = m_uuid;
                }
            }
            return m_androidId;
        }
        catch (Exception e){
            NFDebug.LogE(e.getMessage());
            return "";
        }
    }

    /**
     * confirm vibration
     * @param context activity
     * @return Request permissionvibrationisforpermission
     */
    public static boolean isVibrate (Context context) {
        // When the permission is missing, the context must be an Activity or the cast throws. The
        // request is made only while the activity is not finishing, and the result is false either
        // way.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            if(!((Activity)context).isFinishing()){
                GameEntry.Permission().needPermission(Manifest.permission.VIBRATE, null);
            }
            return false;
        }
        return true;
    }

    public static void vibrator(Context context, final long milliseconds){
        if (!isVibrate(context)) {
            return;
        }

        try {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Determine whether there is a vibrator
            if(vibrator != null && vibrator.hasVibrator()){
                vibrator.cancel(); // Cancel the previous vibration, let the new result come into effect immediately
                // VibrationEffect exists from API 26. Older versions use the millisecond overload.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else {
                    vibrator.vibrate(milliseconds);
                }
            }
        }catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

    @Deprecated
    public static String getDeviceId(Context context) {

        // Both checks are strictly above P (28), so this is true only at 29 or later for both the
        // target SDK and the running device. Otherwise the stored random UUID is used.
        boolean isAboveP = context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        return isAboveP ? getUniqueID(context) : getUUID(context);
    }

    @Deprecated
    private static String getUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uniqueId = null;
        // A missing ANDROID_ID, or this one fixed value, is not used. Any other value is hashed
        // into a name-based UUID, so the same ANDROID_ID always gives the same ID.
        if (!TextUtils.isEmpty(androidId) && (!NFString.Eq("9774d56d682e549c", androidId))) {
            try {
                byte[] androidIdBytes = androidId.getBytes("utf8");
                uniqueId = UUID.nameUUIDFromBytes(androidIdBytes).toString();
            } catch (UnsupportedEncodingException e) {
                NFDebug.LogE("nf_common", e);
            }
        }

        // Fallbacks in order: the stored UUID, then a fresh random UUID, which is not stored here.
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = DeviceUtil.getUUID(context);
        }

        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
        }

        return uniqueId;
    }

    // endregion

    /**
     * Get screen metadata information
     * @param context context
     * @return Screen metadata information
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Captured from the first context and kept for the process. Later contexts or
        // configuration changes do not refresh it.
        if (mDm == null) {
            mDm = context.getResources().getDisplayMetrics();
        }
        return mDm;
    }

    /**
     * Return density
     * @param context context
     * @return density
     */
    public static float density(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.density;
    }

    /**
     * Get the screen width,Unit is px
     * @param context context
     * @return Get the screen width,Unit is px
     */
    public static int getScreenWidth(Context context) {
        // A null context returns the cached width, which stays 0 until a call with a real context.
        // 0 means not yet read.
        if (context==null){
            return widthPixels;
        }
        if (widthPixels == 0) {
            widthPixels = getDisplayMetrics(context).widthPixels;
        }
        return widthPixels;
    }

    /**
     * dp to px
     * @param context context
     * @param dpValue  dpValue
     * @return px value
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest integer. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dpValue * density(context) + 0.5f);
    }

    /**
     *px to dp
     * @param context context
     * @param pxValue pxValue
     * @return dp value
     */
    public static int px2dip(Context context, float pxValue) {
        // For example, 100 px at density 2.75 gives 36.36 + 0.5, so 36.
        return (int) (pxValue / density(context) + 0.5f);
    }

    /**
     * dp to px
     * @param context context
     * @param dp dp value
     * @return px value
     */
    public static int dpToPx(Context context, float dp) {
        // Gives the same result as dip2px for non-negative input.
        return Math.round(dp * density(context));
    }

    /**
     * px to dp
     * @param context context
     * @param px px value
     * @return dp value
     */
    public static int pxToDp(Context context, float px) {
        // Truncates instead of rounding. For example, 50 px at density 3.0 gives 16, where px2dip
        // gives 17.
        return (int) (px / density(context));
    }

    /**
     * Get the screen height,Unit is px
     * @param activity activity
     * @return Get the screen height,Unit is px
     */
    public static int getScreenHeight(Activity activity) {

        if(activity==null){
            return heightPixels;
        }

        if (heightPixels == 0) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Real metrics include system bar areas, so this can exceed the window height. Cached
            // after the first non-zero read, like the width.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
            heightPixels = outMetrics.heightPixels;
        }
        return heightPixels;
    }

    /**
     *px to dp
     * @param px non-dp value
     * @return dp value
     */
    @Deprecated
    public static int getScreenDP(Context context, int px) {
        if (context == null) {
            // Unknown screen parameters
            return px;
        } else {
            final float scale = getDisplayMetrics(context).density;
            return (int) (px / scale + 0.5f);
        }
    }

    /**
     * Get screen orientation
     * @param context activity
     * @return rotation of the default display (one of the Surface.ROTATION_* values)
     */
    public static int getScreenRotation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
    }

    private static String GetSystemProperty(String propName){
        String line = null;
        try{
            @SuppressWarnings("rawtypes")
            Class propClass = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            java.lang.reflect.Method getMethod = propClass.getMethod("get",String.class);
            line = (String) getMethod.invoke(null,propName);
        }catch(Exception ex){
            NFDebug.LogE("nf_common",ex.getLocalizedMessage());
        }
        return line;
    }
    private static String getLocale() {
        Locale locale;
        try {
            // Uses the first system locale, not the app's. On failure it falls back to the JVM
            // default. getCountry returns "" when the locale has no region.
            LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            locale = localeList.get(0);
        } catch (Exception e) {
            NFDebug.LogE("nf_common", ">>NFLocation getlocal err "+e.getMessage());
            locale = Locale.getDefault();
        }
        if (locale!=null) {
            return locale.getCountry();
        }
        return null;
    }

    public static String GetRegionCodeEx(){
        return GetSystemProperty("ro.miui.region");
    }

    /**
     * A non-null result is cached, including an empty string from getLocale. A null result is
     * looked up again on the next call.
     */
    private static String _CurCountryCode=null;
    public static String GetCurCountryCode(){
        if (_CurCountryCode!=null) {
            return _CurCountryCode;
        }

        // An empty or null region property falls through to the locale country.
        _CurCountryCode = GetRegionCodeEx();

        if (NFString.IsNullOrEmpty(_CurCountryCode)) {
            _CurCountryCode = getLocale();
        }

        NFDebug.LogD("nf_common"," _CurCountryCode",_CurCountryCode);

        return _CurCountryCode;
    }

    public static String getDeviceUniqueID(Context context) {

        // Shares the cache with getAndroidId. Only a non-empty ANDROID_ID is cached. The
        // advertising ID and UUID fallbacks are returned but not stored. An exception returns
        // whatever value was reached so far.
        if (!m_androidId.isEmpty()) {
            return m_androidId;
        }

        String deviceId = "";

        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (!deviceId.isEmpty()) {
                m_androidId = deviceId;
            } else {
                deviceId = AppInfoUtil.GetAdvertisingId();
            }

            if (deviceId.isEmpty()) {
                deviceId = getUUID(context);
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e.getLocalizedMessage());
        }
        return deviceId;
    }
}
