/*
 * Gates and formats the library's logcat output. A global debug switch, set through SetDebug or
 * else taken from the user manager, decides whether LogD, LogW, LogV, LogToast and the
 * LogStr/LogToStr formatters do anything, while LogI and LogE always write. Per-channel switches
 * (ad, data, CMP, show, pool) are Android system properties whose names come from the config
 * service; IsLogcatOn reads each one once through SystemPropertiesUtil and caches the answer for
 * the rest of the process. Multi-part messages are joined by getLogString, which concatenates the
 * non-empty pieces and can prefix the calling class, method and line.
 */
package com.nf.util.debug;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.nf.ad.AdManager;
import com.nf.ad.AdsStatus;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.model.ModelBase;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFString;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NFDebug {
    /**
     * These property names are static finals, so GameEntry.ConfigService() is called once, when
     * NFDebug is first loaded, and later config changes are not seen; a null or empty name makes
     * that channel read as off in IsLogcatOn.
     */
    public static final String AD = GameEntry.ConfigService().getOtherString("LogcatAd");
    public static final String LogcatData = GameEntry.ConfigService().getOtherString("LogcatData");
    public static final String CMP = GameEntry.ConfigService().getOtherString("LogcatCMP");
    public static final String Logcat = GameEntry.ConfigService().getOtherString("LogcatShow");
    public static final String LogcatPool = GameEntry.ConfigService().getOtherString("LogcatPool");

    /**
     * Cache of channel answers keyed by property name: 1 means on, 2 means off, and a missing key
     * means the property has not been read yet.
     */
    private static final Map<String, Integer> mLogcatStates = new ConcurrentHashMap<>();
    /**
     * Only ever changed by SetDebug; while it is false, IsDebug falls back to the user manager on
     * every call.
     */
    private static boolean mIsDebug = false;

    /**
     * A true mIsDebug wins outright; otherwise the user manager's flag is asked each time, so that
     * flag can turn debug output on even when SetDebug was never called.
     */
    public static boolean IsDebug() {
        if (!mIsDebug) {
            return GameEntry.UserMgr().getDebug();
        }

        return mIsDebug;
    }

    public static boolean IsLogcat() {
        return IsLogcatOn(Logcat);
    }

    public static boolean IsCMP() {
        return IsLogcatOn(CMP);
    }

    public static boolean IsLogcatData() {
        return IsLogcatOn(LogcatData);
    }

    public static boolean IsAdLog() {
        return IsLogcatOn(AD);
    }

    public static boolean IsLogcatPool() {
        return IsLogcatOn(LogcatPool);
    }

    /**
     * Uses mIsDebug directly rather than IsDebug, so the user manager's flag alone is not enough
     * here: SetDebug(true) must have been called and the channel must also be on.
     */
    public static boolean IsDebugLogcatOn(String logcatName) {
        return mIsDebug && IsLogcatOn(logcatName);
    }

    /**
     * A channel is on when its system property reads exactly "VERBOSE" or the app's package name.
     * Example: a property set to "VERBOSE" gives true and stores 1; an unset property (read
     * returns "") gives false and stores 2. Either way the property is never read again for that
     * name.
     */
    public static boolean IsLogcatOn(String logcatName) {
        if (NFString.IsNullOrEmpty(logcatName)) {
            return false;
        }
        Integer logcatState = mLogcatStates.get(logcatName);
        if (logcatState != null) {
            if (logcatState == 1) {
                return true;
            } else {
                return false;
            }
        }
        boolean isDebug = false;
        String value = SystemPropertiesUtil.read(logcatName);
        String packageName = AppInfoUtil.getPackageName();
        if (NFString.Eq("VERBOSE", value) || NFString.Eq(value, packageName)) {
            isDebug = true;
        }

        // Storing the result avoids spawning a getprop process on every log call, at the cost of
        // not noticing a property changed after the first read.
        mLogcatStates.put(logcatName, isDebug ? 1 : 2);

        return isDebug;
    }

    /**
     * Written whatever the debug switch says, unlike LogD and LogW.
     */
    public static void LogI(String value) {
        Log.i("nf_common", value);
    }

    public static void LogI(String title, String info) {
        Log.i(title, info);
    }

    /**
     * Always written, with a header naming the class, method and line of the code that called
     * LogE.
     */
    public static void LogE(String value) {
        Log.e("nf_common", getLogString(value, null, null, null, null, null, null, null, null, null, null, null, true, 4));
    }

    /**
     * Sends the text only as events to the two crash-reporting tracks; nothing is written to
     * logcat.
     */
    public static void LogInfo(String value) {
        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", value);
        GameEntry.Event().push(EventTrack.BuglyEvent, "LogNormal", value);
    }

    public static void LogE(String title, String value) {
        Log.e(title, getLogString(value, null, null, null, null, null, null, null, null, null, null, null, true, 4));
    }

    /**
     * An exception whose message is null is dropped entirely: it is neither logged nor pushed.
     * Otherwise the full stack trace goes to logcat and the exception object goes to both event
     * tracks.
     */
    public static void LogE(String title, Exception e) {
        if (e == null) return;
        if (e.getMessage() == null) return;

        Log.e(title, Log.getStackTraceString(e));
        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogException", e);
        GameEntry.Event().push(EventTrack.BuglyEvent, "LogException", e);
    }

    /**
     * Joins up to twelve pieces into one string with no separators, taking the builder from
     * NFString. When isTitle is true the text starts with "Class.methodline:N" and a newline for
     * the stack frame at index.
     */
    protected static String getLogString(String item1, String item2, String item3, String item4, String item5,
                                         String item6, String item7, String item8, String item9,
                                         String item10, String item11, String item12, boolean isTitle, int index) {
        StringBuilder sb = NFString.AcquireCleanBuilder();
        if (isTitle) {
            // The index counts frames from the top of Thread.getStackTrace(); each method between
            // the logging caller and this one pushes the caller one frame deeper. That is why LogE
            // passes 4 and the protected LogW, reached through a public overload, passes 5. Adding
            // or removing a wrapper layer changes which frame is reported.
            StackTraceElement traceElement = Thread.currentThread().getStackTrace()[index];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            int lineNumber = traceElement.getLineNumber();
            sb.append(className);
            sb.append(".").append(methodName);
            sb.append("line:").append(lineNumber).append("\n");
        }

        // The first piece is appended unconditionally, so a null item1 shows as the text "null",
        // while null or empty item2 to item12 are skipped.
        sb.append(item1);
        if (item2 != null && item2.isEmpty() == false) {
            sb.append(item2);
        }
        if (item3 != null && item3.isEmpty() == false) {
            sb.append(item3);
        }
        if (item4 != null && item4.isEmpty() == false) {
            sb.append(item4);
        }
        if (item5 != null && item5.isEmpty() == false) {
            sb.append(item5);
        }
        if (item6 != null && item6.isEmpty() == false) {
            sb.append(item6);
        }
        if (item7 != null && item7.isEmpty() == false) {
            sb.append(item7);
        }
        if (item8 != null && item8.isEmpty() == false) {
            sb.append(item8);
        }
        if (item9 != null && item9.isEmpty() == false) {
            sb.append(item9);
        }
        if (item10 != null && item10.isEmpty() == false) {
            sb.append(item10);
        }
        if (item11 != null && item11.isEmpty() == false) {
            sb.append(item11);
        }
        if (item12 != null && item12.isEmpty() == false) {
            sb.append(item12);
        }

        return sb.toString();
    }

    /**
     * These overloads only pad the unused pieces with null and pass isToast false, so all of them
     * end up in the protected LogD below.
     */
    public static void LogD(String value) {
        LogD("nf_common", value, null, null, null, null, null, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String value) {
        LogD(title, value, null, null, null, null, null, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2) {
        LogD(title, item1, item2, null, null, null, null, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3) {
        LogD(title, item1, item2, item3, null, null, null, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4) {
        LogD(title, item1, item2, item3, item4, null, null, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5) {
        LogD(title, item1, item2, item3, item4, item5, null, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5, String item6) {
        LogD(title, item1, item2, item3, item4, item5, item6, null, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                            String item6, String item7) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, null, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                            String item6, String item7, String item8) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, null, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                            String item6, String item7, String item8, String item9) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, null, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                            String item6, String item7, String item8, String item9, String item10) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, null, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                            String item6, String item7, String item8, String item9, String item10, String item11) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, null, false);
    }

    public static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                            String item6, String item7, String item8, String item9, String item10, String item11, String item12) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, item12, false);
    }

    /**
     * Nothing is built when debug is off. getLogString is called with isTitle false, so LogD
     * output carries no caller header and the index of 5 is unused.
     */
    protected static void LogD(String title, String item1, String item2, String item3, String item4, String item5,
                               String item6, String item7, String item8, String item9, String item10, String item11, String item12, boolean isToast) {
        if (IsDebug()) {
            String value = getLogString(item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, item12, false, 5);
            Log.d(title, value);
            // Only the LogToast overloads pass true, and the same title and joined text are then
            // also handed to GameEntry.showLogWindowManager.
            if (isToast) {
                GameEntry.showLogWindowManager(title, value);
            }
        }
    }

    /**
     * Like LogD but with isToast true, so when debug is on the message goes to logcat and also to
     * the on-screen log window; there is no overload taking a single piece.
     */
    public static void LogToast(String title, String item1, String item2) {
        LogD(title, item1, item2, null, null, null, null, null, null, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3) {
        LogD(title, item1, item2, item3, null, null, null, null, null, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4) {
        LogD(title, item1, item2, item3, item4, null, null, null, null, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5) {
        LogD(title, item1, item2, item3, item4, item5, null, null, null, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5, String item6) {
        LogD(title, item1, item2, item3, item4, item5, item6, null, null, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, null, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, null, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8, String item9) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, null, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8, String item9, String item10) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, null, null, true);
    }

    public static void LogToast(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8, String item9, String item10, String item11) {
        LogD(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, null, true);
    }

    /**
     * Single-value forms write the text as given, with no caller header; the multi-piece forms
     * below add one.
     */
    public static void LogW(String value) {
        if (IsDebug()) {
            Log.w("nf_common", value);
        }
    }

    public static void LogW(String title, String value) {
        if (IsDebug()) {
            Log.w(title, value);
        }
    }

    /**
     * Multi-piece forms pad with null and route through the protected LogW, which prefixes the
     * caller's class, method and line.
     */
    public static void LogW(String title, String item1, String item2) {
        LogW(title, item1, item2, null, null, null, null, null, null, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3) {
        LogW(title, item1, item2, item3, null, null, null, null, null, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4) {
        LogW(title, item1, item2, item3, item4, null, null, null, null, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4, String item5) {
        LogW(title, item1, item2, item3, item4, item5, null, null, null, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4, String item5, String item6) {
        LogW(title, item1, item2, item3, item4, item5, item6, null, null, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7) {
        LogW(title, item1, item2, item3, item4, item5, item6, item7, null, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8) {
        LogW(title, item1, item2, item3, item4, item5, item6, item7, item8, null, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8, String item9) {
        LogW(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, null, null);
    }

    public static void LogW(String title, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8, String item9, String item10) {
        LogW(title, item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, null);
    }

    /**
     * Only eleven pieces are accepted here; getLogString's twelfth is always null. Index 5 points
     * past this method and the public overload to their caller.
     */
    protected static void LogW(String title, String item1, String item2, String item3, String item4, String item5,
                               String item6, String item7, String item8, String item9, String item10, String item11) {
        if (IsDebug()) {
            String value = getLogString(item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, null, true, 5);
            Log.w(title, value);
        }
    }

    public static void LogV(String logString) {
        if (IsDebug()) {
            Log.v("nf_common", logString);
        }
    }

    /**
     * Returns null when debug is off or the value is null, so callers passing the result into LogD
     * must accept "null" text for a null first piece.
     */
    public static String LogToStr(Object value) {
        if (!IsDebug()) return null;
        if (value == null) return null;

        return value.toString();
    }

    public static String LogStr(int value) {
        if (!IsDebug()) return null;
        return value + "";
    }

    public static String LogStr(boolean value) {
        if (!IsDebug()) return null;
        return Boolean.toString(value);
    }

    public static String LogStr(Long value) {
        if (!IsDebug()) return null;
        if (value == null) return null;

        return Long.toString(value);
    }

    public static String LogStr(long value) {
        if (!IsDebug()) return null;
        return String.valueOf(value);
    }

    /**
     * Serialises with fastjson2 instead of toString, and only when debug is on. Java picks the
     * most specific overload from the static type, so a value declared as Object goes here even if
     * it is a ModelBase or JSONObject.
     */
    public static String LogStr(Object value) {
        if (!IsDebug()) return null;
        if (value == null) return null;
        return JSON.toJSONString(value);
    }

    /**
     * A ModelBase argument uses its own toString here rather than JSON serialisation.
     */
    public static String LogStr(ModelBase value) {
        if (!IsDebug()) return null;
        if (value == null) return null;
        return value.toString();
    }

    public static String LogStr(JSONObject value) {
        if (!IsDebug()) return null;
        if (value == null) return null;
        return value.toString();
    }

    public static String LogStr(Bundle value) {
        if (!IsDebug()) return null;
        if (value == null) return null;
        return String.valueOf(value);
    }

    /**
     * The name comes from AdManager.getAdTypeName; when debug is off null is returned and
     * AdManager is not consulted.
     */
    public static String LogAdType(int adType) {
        if (!IsDebug()) return null;

        return AdManager.getAdTypeName(adType);
    }

    /**
     * Maps each callback status to a short label for log text, returning null when debug is off.
     */
    public static String LogCBStatus(CallBackStatus value) {
        if (!IsDebug()) return null;
        switch (value) {
            case CALL_SUCCESS:
                return "Success";
            case CALL_FAILED:
                return "Failed";
            case CALL_SURE:
                return "Suer";
            case CALL_CANCEL:
                return "Cancel";
            case CALL_GO:
                return "Go";
            case CALL_LOAD_FAILED:
                return "LoadFailed";
            case CALL_ERROR:
                return "Error";
            case CALL_AD_SHOW:
                return "AdShow";
            case CALL_AD_CLICK:
                return "AdClick";
            case CALL_AD_LOADED:
                return "AdLoaded";
            case CALL_START:
                return "Start";
            case CALL_UPDATE:
                return "Update";
            case CALL_INVALID:
                return "Invalid";
            case CALL_SKIPPED:
                return "Skipped";
            case CALL_CLOSE:
                return "Close";
            case CALL_REQUEST_SHOW:
                return "RequestShow";
            case CALL_Revenue:
                return "Revenue";
            case CALL_AD_IMPRESSION:
                return "AdImpression";
            case CALL_AD_START_LOAD:
                return "AdStartLoad";
            case CALL_AD_COMPLETED:
                return "AdCompleted";
            case CALL_AD_DISPLAY_FAILED:
                return "AdDisplayFailed";
            case CALL_AD_SHOWED:
                return "AdShowed";
            // Any constant without a case of its own falls back to the enum's own string form.
            default:
                return value + "";
        }
    }

    /**
     * Same pattern as LogCBStatus: a short label per ad status, null when debug is off, and the
     * enum's string form for anything else.
     */
    public static String LogAdStatus(AdsStatus value) {
        if (!IsDebug()) return null;

        switch (value) {
            case Ad_None:
                return "None";
            case Ad_Ready:
                return "Ready";
            case Ad_Show:
                return "Show";
            case Ad_Close:
                return "Close";
            case Ad_Failed:
                return "Failed";
            case Ad_Try:
                return "Try";
            case Ad_Click:
                return "Click";
            default:
                return value + "";
        }
    }

    /**
     * Not gated by debug. Example: 1 gives "Local data", 2 gives "Server data", and 0 or any other
     * number gives "Default value".
     */
    public static String LogSource(int source) {
        if (source == 1) return "Local data";
        else if (source == 2) return "Server data";

        return "Default value";
    }

    /**
     * Setting true makes IsDebug true regardless of the user manager; setting false hands the
     * decision back to the user manager. Channel answers already cached in mLogcatStates are
     * unaffected.
     */
    public static void SetDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }
}
