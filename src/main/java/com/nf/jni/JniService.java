/*
 * Static entry points, taking only primitives and strings, that route game requests to SDK
 * services: leaderboards and saved games, crash logging, analytics tracking, payments, ads,
 * permissions and app information. String commands arrive as an event type plus a parameter
 * string, usually JSON. They are parsed here and turned into GameEntry.Event() pushes or getData
 * queries on an EventTrack, or into calls on managers reached through GameEntry.
 * JniBase.getDelegate() is an optional hook. Some paths call it after local handling, some hand
 * the call to it instead, and some do nothing without it. The only shared state is the static
 * InitGameFished flag, and nothing in this class enforces an order between these entry points.
 */
package com.nf.jni;

import android.text.TextUtils;

import com.nf.analytics.GABase;
import com.nf.analytics.NFTrackType;
import com.nf.base.CMPBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.pay.PayBase;
import com.nf.util.AppInfoUtil;
import com.nf.util.DeviceThemis;
import com.nf.util.NFBundle;
import com.nf.util.NFString;
import com.nf.util.ScreenUtil;
import com.nf.util.debug.NFDebug;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JniService
{
    /**
     * Set to true by InitGame. Nothing in this class reads or clears it, so it only records that
     * InitGame has been called at least once.
     */
    public static boolean InitGameFished = false;
    /**
     * Cap on how many characters of a parameter string compactLogParam keeps for debug logs.
     */
    private static final int LOG_PARAM_MAX_LEN = 256;

    /**
     * Returns null for a null or empty string, so callers push a null JSON payload instead of
     * failing. A non-empty string that is not valid JSON still throws JSONException, which the
     * calling entry point catches or rethrows.
     */
    private static JSONObject parseJsonIfNotEmpty(final String params) throws JSONException
    {
        if (TextUtils.isEmpty(params))
        {
            return null;
        }
        return new JSONObject(params);
    }

    /**
     * Shortens parameters for logging only; the value passed on is never altered. With the 256
     * limit, a 300-character string becomes its first 256 characters followed by "...(len=300)". A
     * 256-character string is returned whole, and null becomes the text "null".
     */
    private static String compactLogParam(final String params)
    {
        if (params == null)
        {
            return "null";
        }

        if (params.length() <= LOG_PARAM_MAX_LEN)
        {
            return params;
        }

        return params.substring(0, LOG_PARAM_MAX_LEN) + "...(len=" + params.length() + ")";
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null. Both are caught, logged with the caller's tag and turned into null, so every
     * caller must check for null and skip its push or query.
     */
    private static EventTrack tryParseEventTrack(final String eventTrackName, final String tag)
    {
        try
        {
            return EventTrack.valueOf(eventTrackName);
        }
        catch (Exception e)
        {
            NFDebug.LogE("nf_common", tag + " invalid eventTrack:" + eventTrackName);
            return null;
        }
    }

    /**
     * The three push helpers share one pattern: parse params leniently with parseJsonIfNotEmpty,
     * then push to a fixed track with the caller's action string. The GPGames ones also add a
     * fixed channel name. Empty params therefore push a null JSON object rather than being
     * dropped.
     */
    private static void pushGPGamesLeaderboardJson(final String params, final String action) throws JSONException
    {
        JSONObject jsonObject = parseJsonIfNotEmpty(params);
        GameEntry.Event().push(EventTrack.GPGames, "LeaderboardScores", action, jsonObject);
    }

    private static void pushGPGamesSavedGameJson(final String params, final String action) throws JSONException
    {
        JSONObject jsonObject = parseJsonIfNotEmpty(params);
        GameEntry.Event().push(EventTrack.GPGames, "GPSavedGames", action, jsonObject);
    }

    private static void pushLocalNotificationJson(final String params, final String action) throws JSONException
    {
        JSONObject jsonObject = parseJsonIfNotEmpty(params);
        GameEntry.Event().push(EventTrack.LocalNotification, action, jsonObject);
    }

    public static boolean IsDebug()
    {
        return NFDebug.IsDebug();
    }

    /**
     * Only sets the flag and logs; it does not contact the delegate or any SDK.
     */
    public static void InitGame()
    {
        InitGameFished = true;
        NFDebug.LogD("nf_common", "InitGame");
    }

    /**
     * The version number is used only by the delegate. Without a delegate, the call does nothing
     * beyond the debug log.
     */
    public static void InitSdk(final int version)
    {
        NFDebug.LogD("nf_common", "InitSdk");
        if (JniBase.getDelegate() != null)
        {
            JniBase.getDelegate().InitSdk(version);
        }
    }

    /**
     * The case list decides which event types get local handling; any other type falls to default
     * and is only forwarded. After the switch, the delegate, when set, receives every event type,
     * including those handled here, so local and delegate work both happen. Only JSONException is
     * caught: it is logged and skips the delegate call. Any other exception reaches the caller,
     * such as the NullPointerException a null eventType causes in the switch.
     */
    public static void customMethod(final String eventType, final String params)
    {
        try
        {
            NFDebug.LogD("nf_common", "customMethod eventType:", eventType, ",param:", compactLogParam(params));
            switch (eventType)
            {
                case "MoreGame":
                case "SubmitScore":
                case "LeaderboardScores":
                case "LoadTopScores":
                case "GetLeaderboardPlayIcon":
                case "LoadCurrentPlayerScore":
                case "LoadPlayerCenteredScores":
                case "ShowSavedGamesUI":
                case "WriteSnapshot":
                case "ResolvedSnapshot":
                case "LoadSnapshot":
                case "Achievement":
                case "ExitGame":
                case "GotoReview":
                case "LogException":
                case "LogExceptionStr":
                case "LogPerfStart":
                case "LogPerfStop":
                case "LogNormal":
                case "Personal":
                case "RealName":
                case "LocalNotification":
                case "ShowSplashStatus":
                case "checkSubs":
                case "AdBlocking":
                case "ShowAutoDialog":
                case "GotoAutoPermission":
                case "PrivacyPolicy":
                case "CMPPolicy":
                {
                    // Inside the case the type is matched again by equals. MoreGame, ExitGame,
                    // Personal and RealName have empty branches, so their only effect is the
                    // delegate call after the switch.
                    if (eventType.equals("MoreGame"))
                    {
                    }
                    else if (eventType.equals("LeaderboardScores"))
                    {
                        // A missing delegate, empty params or an absent type_int each leave
                        // leaderBoardId null. For example, params "{}" shows all leaderboards.
                        // {"type_int":3}, with a delegate that maps 3 to a non-empty id, shows
                        // that single board.
                        JSONObject jsonObject = parseJsonIfNotEmpty(params);
                        final String leaderBoardId = jsonObject != null && jsonObject.has("type_int") &&
                                JniBase.getDelegate() != null ? JniBase.getDelegate().getLeaderBoardId(jsonObject.getInt("type_int")) : null;
                        if (NFString.IsNullOrEmpty(leaderBoardId))
                        {
                            GameEntry.Event().push(EventTrack.GPGames, "LeaderboardScores", "showAllLeaderboards");
                        }
                        else
                        {
                            GameEntry.Event().push(EventTrack.GPGames, "LeaderboardScores", "showLeaderboard", leaderBoardId);
                        }
                    }
                    else if (eventType.equals("SubmitScore"))
                    {
                        // Unlike the lenient branches, this parses params directly, so empty
                        // params throw JSONException and no score is submitted. score_long is
                        // always required. type_int is read only when a delegate exists, and
                        // callBackName is optional. Without a delegate, the push carries an empty
                        // leaderboard id and callback name.
                        JSONObject jsonObject = new JSONObject(params);
                        String leaderboardId = "";
                        String callBackName = "";
                        if (JniBase.getDelegate() != null)
                        {
                            leaderboardId = JniBase.getDelegate().getLeaderBoardId(jsonObject.getInt("type_int"));
                            if (jsonObject.has("callBackName"))
                            {
                                callBackName = jsonObject.getString("callBackName");
                            }
                        }
                        GameEntry.Event().push(EventTrack.GPGames, "SubmitScore", leaderboardId, jsonObject.getLong("score_long"), callBackName);
                    }
                    else if (eventType.equals("LoadTopScores"))
                    {
                        pushGPGamesLeaderboardJson(params, "loadTopScores");
                    }
                    else if (eventType.equals("GetLeaderboardPlayIcon"))
                    {
                        pushGPGamesLeaderboardJson(params, "getLeaderboardPlayIcon");
                    }
                    else if (eventType.equals("LoadCurrentPlayerScore"))
                    {
                        pushGPGamesLeaderboardJson(params, "loadCurrentPlayerScore");
                    }
                    else if (eventType.equals("LoadPlayerCenteredScores"))
                    {
                        pushGPGamesLeaderboardJson(params, "loadPlayerCenteredScores");
                    }
                    else if (eventType.equals("ShowSavedGamesUI"))
                    {
                        GameEntry.Event().push(EventTrack.GPGames, "GPSavedGames", "ShowSavedGamesUI");
                    }
                    else if (eventType.equals("WriteSnapshot"))
                    {
                        pushGPGamesSavedGameJson(params, "WriteSnapshot");
                    }
                    else if (eventType.equals("ResolvedSnapshot"))
                    {
                        pushGPGamesSavedGameJson(params, "ResolvedSnapshot");
                    }
                    else if (eventType.equals("LoadSnapshot"))
                    {
                        pushGPGamesSavedGameJson(params, "LoadSnapshot");
                    }
                    else if (eventType.equals("Achievement"))
                    {
                        JSONObject jsonObject = parseJsonIfNotEmpty(params);
                        GameEntry.Event().push(EventTrack.GPGames, "Achievement", jsonObject);
                    }
                    else if (eventType.equals("ExitGame"))
                    {
                    }
                    else if (eventType.equals("GotoReview"))
                    {
                        GameEntry.Event().push(EventTrack.GooglePlayCore, "GotoReview", params);
                    }
                    else if (eventType.equals("LogException"))
                    {
                        // LogException wraps the raw text in a new Exception, so the track
                        // receives a throwable whose stack is captured here. LogExceptionStr and
                        // the perf and normal log events pass the string unchanged.
                        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogException", new Exception(params));
                    }
                    else if (eventType.equals("LogExceptionStr"))
                    {
                        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogExceptionStr", params);
                    }
                    else if (eventType.equals("LogPerfStart"))
                    {
                        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogPerfStart", params);
                    }
                    else if (eventType.equals("LogPerfStop"))
                    {
                        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogPerfStop", params);
                    }
                    else if (eventType.equals("LogNormal"))
                    {
                        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", params);
                    }
                    else if (eventType.equals("Personal"))
                    {
                    }
                    else if (eventType.equals("RealName"))
                    {
                    }
                    else if (eventType.equals("LocalNotification"))
                    {
                        // Unlike ShowAutoDialog and GotoAutoPermission below, params is not parsed
                        // as JSON here but sent as raw text under the ShareText action.
                        GameEntry.Event().push(EventTrack.LocalNotification, "ShareText", params);
                    }
                    else if (eventType.equals("ShowSplashStatus"))
                    {
                        // Boolean.parseBoolean yields true only for "true" in any letter case.
                        // Null, empty or any other text sets the status to false.
                        GameEntry.ActivityMgr().setShowSplashStatus(Boolean.parseBoolean(params));
                    }
                    else if (eventType.equals("checkSubs"))
                    {
                        PayBase payBase = GameEntry.Adapter().getPayBase();
                        if (payBase != null)
                        {
                            payBase.checkSubscribeState();
                        }
                    }
                    else if (eventType.equals("AdBlocking"))
                    {
                        // The empty check means an empty string leaves the stored status
                        // unchanged, instead of setting it to false as parseBoolean would.
                        if (!TextUtils.isEmpty(params))
                        {
                            GameEntry.UserMgr().setAdBlockingStatus(Boolean.parseBoolean(params));
                        }
                    }
                    else if (eventType.equals("ShowAutoDialog"))
                    {
                        pushLocalNotificationJson(params, "ShowAutoDialog");
                    }
                    else if (eventType.equals("GotoAutoPermission"))
                    {
                        pushLocalNotificationJson(params, "GotoAutoPermission");
                    }
                    else if (eventType.equals("PrivacyPolicy"))
                    {
                        // params selects the configured URL by comparison with
                        // ParamValues.Subscribe and ParamValues.Privacy. Any other value, or an
                        // empty configured URL, opens nothing. params is also passed to
                        // openWebViewUrl alongside the URL.
                        if (GameEntry.ConfigService() != null)
                        {
                            String url = "";
                            if (NFString.Eq(params, ParamValues.Subscribe))
                            {
                                url = GameEntry.ConfigService().getOtherString("lib_subscribe_url");
                            }
                            else if (NFString.Eq(params, ParamValues.Privacy))
                            {
                                url = GameEntry.ConfigService().getOtherString("lib_privacy_policy");
                            }
                            if (!TextUtils.isEmpty(url))
                            {
                                GameEntry.ActivityMgr().openWebViewUrl(url, params);
                            }
                        }
                    }
                    else if (eventType.equals("CMPPolicy"))
                    {
                        CMPBase cmpBase = (CMPBase) GameEntry.Adapter().getBase("nf_google_cmp");
                        if (cmpBase != null)
                        {
                            // Matching is by substring and the request test comes first. A value
                            // containing both words only requests a consent update, and a value
                            // containing neither does nothing.
                            if (!TextUtils.isEmpty(params) && params.contains("request"))
                            {
                                cmpBase.requestConsentInfoUpdate(GameEntry.ActivityMgr().getActivity(), 1, null);
                            }
                            else if (!TextUtils.isEmpty(params) && params.contains("reset"))
                            {
                                cmpBase.reset();
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }

            // Runs for every event type that got here without a JSONException, whether or not a
            // case above handled it.
            if (JniBase.getDelegate() != null)
            {
                JniBase.getDelegate().customMethod(eventType, params);
            }
        }
        catch (JSONException e)
        {
            NFDebug.LogE("nf_common", "customMethod error:" + e.getMessage());
        }
    }

    /**
     * Returns "" whenever a branch throws, since every Exception is caught, including the
     * NullPointerException a null eventType causes in the switch. Only the default branch reaches
     * the delegate. Event types with a case here are answered locally and never forwarded.
     */
    public static String customMethodByString(final String eventType, final String params)
    {
        try
        {
            NFDebug.LogD("nf_common", "customMethodByString eventType:", eventType, ",param:", compactLogParam(params));
            switch (eventType)
            {
                case "CheckPermission":
                {
                    // params must be JSON holding a permission key. Anything else throws, and the
                    // method returns "" rather than "false".
                    JSONObject jsonObject = new JSONObject(params);
                    boolean result = CheckPermission(jsonObject.getString("permission"));
                    return result ? "true" : "false";
                }

                case "GetAppVersion":
                {
                    return getVersion();
                }

                case "CheckRomHadAutoStart":
                {
                    // Asks the LocalNotification track for its GotoAutoPermission data, passing
                    // params through; a null answer becomes "".
                    Object answer = GameEntry.Event().getData(EventTrack.LocalNotification, "GotoAutoPermission", params);
                    if (answer != null)
                    {
                        return answer.toString();
                    }
                    return "";
                }

                case "PrivacyPolicy":
                {
                    // Same selection as the PrivacyPolicy case of customMethod, but the URL is
                    // returned instead of opened. A missing config service or unmatched params
                    // yields "".
                    String url = "";
                    if (GameEntry.ConfigService() != null)
                    {
                        if (NFString.Eq(params, ParamValues.Subscribe))
                        {
                            url = GameEntry.ConfigService().getOtherString("lib_subscribe_url");
                        }
                        else if (NFString.Eq(params, ParamValues.Privacy))
                        {
                            url = GameEntry.ConfigService().getOtherString("lib_privacy_policy");
                        }
                    }
                    return url;
                }

                case "ExitGame":
                {
                    // The event type text itself is used as the EventTrack name, and params is
                    // passed as the data key. If EventTrack has no constant of that name, the
                    // helper logs it and the result is "".
                    EventTrack eventTrack = tryParseEventTrack(eventType, "customMethodByString");
                    if (eventTrack == null)
                    {
                        return "";
                    }
                    Object answer = GameEntry.Event().getData(eventTrack, params);
                    if (answer != null)
                    {
                        return answer.toString();
                    }
                    return "";
                }

                case "GetDeviceLevel":
                {
                    // Only levels 2, 1 and 0 are logged, with the labels shown. Any other value is
                    // still returned as its decimal text, so callers must accept values outside
                    // that range.
                    int level = DeviceThemis.judgeDeviceLevel(GameEntry.ActivityMgr().getActivity());
                    switch (level)
                    {
                        case 2:
                        {
                            NFDebug.LogD("nf_common", "DeviceThemis DeviceThemis.DEVICE_LEVEL_HIGH");
                            break;
                        }
                        case 1:
                        {
                            NFDebug.LogD("nf_common", "DeviceThemis DeviceThemis.DEVICE_LEVEL_MID");
                            break;
                        }
                        case 0:
                        {
                            NFDebug.LogD("nf_common", "DeviceThemis DeviceThemis.DEVICE_LEVEL_LOW");
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                    return String.valueOf(level);
                }

                case "GetShareFilePath":
                {
                    return "null";
                }

                case "CMPPolicy":
                {
                    // Only params equal to consentStatus gets a real check. Every other case,
                    // including a missing consent module, returns "0".
                    CMPBase cmpBase = (CMPBase) GameEntry.Adapter().getBase("nf_google_cmp");
                    if (cmpBase != null)
                    {
                        if (NFString.Eq(params, "consentStatus"))
                        {
                            if (cmpBase.isObtained())
                            {
                                return "Obtained";
                            }
                            else
                            {
                                return "0";
                            }
                        }
                    }
                    return "0";
                }

                case "FeedbackEmail":
                {
                    // If GameEntry.ConfigService() returns null here, the NullPointerException is
                    // caught by the outer handler and "" is returned, as for FeedbackEmailPassword
                    // below.
                    return GameEntry.ConfigService().getOtherString("feedback_email");
                }

                case "FeedbackEmailPassword":
                {
                    return GameEntry.ConfigService().getOtherString("feedback_email_app_password");
                }

                default:
                {
                    // Unknown event types go to the delegate; without one the answer is "".
                    if (JniBase.getDelegate() != null)
                    {
                        return JniBase.getDelegate().customMethodByString(eventType, params);
                    }
                    return "";
                }
            }
        }
        catch (Exception ex)
        {
            NFDebug.LogE("nf_common", ex);
            return "";
        }
    }

    /**
     * With a delegate present, the call goes only to the delegate. Otherwise, as in
     * customMethodByString below, eventName names the EventTrack and eventType is the action;
     * nothing is sent if eventName names no constant.
     */
    public static void customMethod(final String eventName, final String eventType, final String params)
    {
        if (JniBase.getDelegate() != null)
        {
            JniBase.getDelegate().customMethod(eventName, eventType, params);
        }
        else
        {
            final EventTrack eventTrack = tryParseEventTrack(eventName, "customMethod");
            if (eventTrack == null)
            {
                return;
            }
            GameEntry.Event().push(eventTrack, eventType, params);
        }
    }

    /**
     * The fallback takes the EventTrack from eventName and passes eventType as the data key, the
     * same mapping as the three-argument customMethod above. A null result becomes "".
     */
    public static String customMethodByString(final String eventName, final String eventType, final String params)
    {
        if (JniBase.getDelegate() != null)
        {
            return JniBase.getDelegate().customMethodByString(eventName, eventType, params);
        }
        else
        {
            final EventTrack eventTrack = tryParseEventTrack(eventName, "customMethodByString");
            if (eventTrack == null)
            {
                return "";
            }
            Object answer = GameEntry.Event().getData(eventTrack, eventType, params);
            if (answer != null)
            {
                return answer.toString();
            }
            return "";
        }
    }

    public static boolean isIphoneX()
    {
        return ScreenUtil.hasNotchInScreen(GameEntry.ActivityMgr().getActivity());
    }

    public static boolean IsPad()
    {
        return AppInfoUtil.IsPad(GameEntry.ActivityMgr().getActivity());
    }

    /**
     * This getter and the app-information getters below it return the AppInfoUtil values directly,
     * with no caching or null handling here.
     */
    public static String getChannel()
    {
        return AppInfoUtil.GetChannelId();
    }

    public static String getVersion()
    {
        return AppInfoUtil.getVersionName();
    }

    public static int getVersionCode()
    {
        return AppInfoUtil.getVersionCode();
    }

    public static String packageName()
    {
        return AppInfoUtil.getPackageName();
    }

    public static String uniqueIdentifier()
    {
        return AppInfoUtil.GetAdvertisingId();
    }

    public static String dataTowerId()
    {
        return AppInfoUtil.getDataTowerId();
    }

    /**
     * Legacy event entry: every param key except the ShuShu marker is copied into the bundle as a
     * string. The marker counts only when its value contains "true". A marker whose value lacks it
     * falls through and is copied like any other key. Malformed param JSON throws to the caller
     * before anything is sent.
     */
    @Deprecated
    public static void onEventCount(final String eventId, final String param) throws JSONException
    {
        NFBundle bundle = NFBundle.Create();
        boolean isShuShu = false;
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(param))
        {
            jsonObject = new JSONObject(param);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                if (NFString.Eq(key, ParamValues.ShuShu) && value.contains("true"))
                {
                    isShuShu = true;
                }
                else
                {
                    bundle.putBundle(key, value);
                }
            }
        }
        if (GameEntry.FBBase() != null)
        {
            GameEntry.FBBase().onEvent(eventId, bundle);
        }

        // This track receives the whole jsonObject, which still holds the marker key.
        if (isShuShu)
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "TrackJson", eventId, jsonObject);
        }

        // success_bool is preferred, and success is read only when success_bool is missing or
        // empty. isOpen is true only for exactly "true". So
        // {"success_bool":"false","success":"true"} gives false, while {"success":"true"} gives
        // true.
        boolean isOpen = false;
        if (jsonObject != null)
        {
            String rs = jsonObject.optString("success_bool");
            if (rs.isEmpty())
            {
                rs = jsonObject.optString("success");
            }
            if (!rs.isEmpty())
            {
                isOpen = NFString.Eq(rs, "true") ? true : false;
            }
        }
        // levelEnd fires only for the LevelEnd event id with a true success flag. An empty param
        // leaves jsonObject null and skips it.
        if (NFString.Eq(ParamValues.LevelEnd, eventId) && jsonObject != null && isOpen)
        {
            GameEntry.RBI().levelEnd();
        }

        // Any event id containing the substring level_ is also pushed with the parsed JSON, which
        // may be null.
        if (NFString.Contains(eventId, "level_"))
        {
            GameEntry.Event().push(EventTrack.OppoTrackMgr, "TrackJson", eventId, jsonObject);
        }

        if (JniBase.getDelegate() != null)
        {
            JniBase.getDelegate().onEventCount(eventId, bundle);
        }

        // Recycling comes last, after the FBBase module and the delegate have received the bundle.
        // Moving it earlier would hand them a bundle already recycled.
        bundle.recycle();
    }

    /**
     * When param is non-empty, it must carry an integer under ParamValues.TrackType, or getInt
     * throws to the caller. The key is removed before the rest is copied, so neither the bundle
     * nor any pushed JSON contains it. An empty param means no JSON, an empty bundle and the FB
     * default.
     */
    public static void onTrack(final String eventId, final String param) throws JSONException
    {
        NFBundle bundle = NFBundle.Create();
        JSONObject jsonObject = null;
        int trackType = NFTrackType.FB;
        if (!TextUtils.isEmpty(param))
        {
            jsonObject = new JSONObject(param);
            trackType = jsonObject.getInt(ParamValues.TrackType);
            jsonObject.remove(ParamValues.TrackType);

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                // Values keep their JSON types through putObject, unlike onEventCount, which
                // copies every value as a string.
                Object value = jsonObject.get(key);
                bundle.putObject(key, value);
            }
        }

        // The FBBase module and the levelEnd check run only for FB and FB_SS_DT. levelEnd here
        // reads success through optBoolean, without the success_bool fallback of onEventCount.
        if (trackType == NFTrackType.FB || trackType == NFTrackType.FB_SS_DT)
        {
            if (GameEntry.FBBase() != null)
            {
                GameEntry.FBBase().onEvent(eventId, bundle);
            }
            if (NFString.Eq(ParamValues.LevelEnd, eventId) && jsonObject != null && jsonObject.optBoolean("success"))
            {
                GameEntry.RBI().levelEnd();
            }
        }

        // GameAnalytics receives every event, whatever the track type, with both the bundle and
        // the JSON.
        GameEntry.Event().push(EventTrack.GameAnalytics, "EventNormal", eventId, bundle, jsonObject);

        if (NFString.Contains(eventId, "level_"))
        {
            GameEntry.Event().push(EventTrack.OppoTrackMgr, "TrackJson", eventId, jsonObject);
        }

        // Each track type picks its extra destinations. SS, DT and FB_SS_DT all push the same JSON
        // to the ShuShuEvent and DataTower tracks. TD sends the bundle to TalkingData and the JSON
        // to BytePlusEvent; BP sends only the latter. FB alone adds nothing here. For example, a
        // BP event reaches GameAnalytics, BytePlusEvent and the delegate, but not the FBBase
        // module.
        if (trackType == NFTrackType.SS)
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "TrackJson", eventId, jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "TrackJson", eventId, jsonObject);
        }
        else if (trackType == NFTrackType.DT)
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "TrackJson", eventId, jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "TrackJson", eventId, jsonObject);
        }
        else if (trackType == NFTrackType.TD)
        {
            GameEntry.Event().push(EventTrack.TalkingData, "LogEvent_NFBundle", eventId, bundle);
            GameEntry.Event().push(EventTrack.BytePlusEvent, "LogEvent_JSON", eventId, jsonObject);
        }
        else if (trackType == NFTrackType.BP)
        {
            GameEntry.Event().push(EventTrack.BytePlusEvent, "LogEvent_JSON", eventId, jsonObject);
        }
        else if (trackType == NFTrackType.FB_SS_DT)
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "TrackJson", eventId, jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "TrackJson", eventId, jsonObject);
        }

        // The delegate is notified through onEventCount, the same hook as the legacy path, for
        // every track type.
        if (JniBase.getDelegate() != null)
        {
            JniBase.getDelegate().onEventCount(eventId, bundle);
        }

        bundle.recycle();
    }

    /**
     * When param is non-empty, ParamValues.TrackTimerAction is required, and getString throws if
     * it is absent. Both it and any TrackType key are removed, so the pushed JSON holds only the
     * event's own properties. An empty param still pushes to both tracks, with an empty action and
     * null JSON.
     */
    public static void onTrackTimer(final String eventId, final String param) throws JSONException
    {
        JSONObject jsonObject = null;
        String timerAction = "";
        if (!TextUtils.isEmpty(param))
        {
            jsonObject = new JSONObject(param);
            if (jsonObject.has(ParamValues.TrackType))
            {
                jsonObject.remove(ParamValues.TrackType);
            }
            timerAction = jsonObject.getString(ParamValues.TrackTimerAction);
            jsonObject.remove(ParamValues.TrackTimerAction);
        }
        GameEntry.Event().push(EventTrack.DataTower, "TrackTimerJson", timerAction, eventId, jsonObject);
        GameEntry.Event().push(EventTrack.ShuShuEvent, "TrackTimerJson", timerAction, eventId, jsonObject);
    }

    /**
     * Does nothing until the user manager reports properties as set. The check comes before
     * parsing, so until then even malformed param is ignored. eventId picks one action name, sent
     * to both tracks. An unrecognised eventId still parses param but sends nothing.
     */
    public static void onUserProperty(final String eventId, final String param) throws JSONException
    {
        if (!GameEntry.UserMgr().getPropertiesSet())
        {
            return;
        }

        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(param))
        {
            jsonObject = new JSONObject(param);
        }
        if (NFString.Eq(eventId, "userSet"))
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "UserPropertiesJson", jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "UserPropertiesJson", jsonObject);
        }
        else if (NFString.Eq(eventId, "userSetOnce"))
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "UserPropertiesOnceJson", jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "UserPropertiesOnceJson", jsonObject);
        }
        else if (NFString.Eq(eventId, "userAdd"))
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "UserPropertiesAddJson", jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "UserPropertiesAddJson", jsonObject);
        }
        else if (NFString.Eq(eventId, "userPublic"))
        {
            GameEntry.Event().push(EventTrack.ShuShuEvent, "LogActionPublicEventJson", jsonObject);
            GameEntry.Event().push(EventTrack.DataTower, "LogActionPublicEventJson", jsonObject);
        }
    }

    /**
     * The same key and value go to the FBBase module when present, and to the BytePlusEvent track
     * on every call.
     */
    public static void onEventUserProperty(final String key, final String value)
    {
        if (GameEntry.FBBase() != null)
        {
            GameEntry.FBBase().setUserProperty(key, value);
        }
        GameEntry.Event().push(EventTrack.BytePlusEvent, "LogEvent_NFBundle", key, value);
    }

    /**
     * The purchase starts first, with 0 as a fixed third argument, and the delegate is told
     * afterwards. The string overload below does not notify the delegate.
     */
    public static void toPay(final int payId, final int iabType)
    {
        GameEntry.MorePayControl().purchaseInAppOreSubs(payId, iabType, 0);

        if (JniBase.getDelegate() != null)
        {
            JniBase.getDelegate().toPay(payId, iabType);
        }
    }

    public static void toPay(final String params)
    {
        GameEntry.MorePayControl().purchaseInAppOreSubs(params);
    }

    public static void UnitySendMessage(String gameObjectName, String methodName, String message)
    {
        // Without a delegate, the message is dropped with no log.
        if (JniBase.getDelegate() != null)
        {
            JniBase.getDelegate().UnitySendMessage(gameObjectName, methodName, message);
        }
    }

    /**
     * Same track and action as the LogException event of customMethod, but it passes the caller's
     * throwable with its own stack trace.
     */
    public static void logException(Throwable ex)
    {
        GameEntry.Event().push(EventTrack.FBCrashlytics, "LogException", ex);
    }

    public static void onLoadAd(final int adType, final String param)
    {
        GameEntry.AdManager().onLoadAd(adType, param);
    }

    public static boolean checkAd(final int adType, final String param)
    {
        return GameEntry.AdManager().checkAd(adType, param);
    }

    public static void showAd(final int adType, final String param)
    {
        // A delegate with IsShowAdCustomize set takes over showing entirely, and AdManager is not
        // asked. Loading, checking and closing always stay with AdManager.
        if (JniBase.getDelegate() != null && JniBase.getDelegate().IsShowAdCustomize)
        {
            JniBase.getDelegate().showAD(adType, param);
        }
        else
        {
            GameEntry.AdManager().showAd(adType, param);
        }
    }

    public static void showAd(final int adType, final String param, final int x, final int y)
    {
        if (JniBase.getDelegate() != null && JniBase.getDelegate().IsShowAdCustomize)
        {
            JniBase.getDelegate().showAD(adType, param, x, y);
        }
        else
        {
            GameEntry.AdManager().showAd(adType, param, x, y);
        }
    }

    public static void closeAd(final int adType)
    {
        GameEntry.AdManager().closeAd(adType);
    }

    public static void ShowConfigAd(final String params)
    {
        GameEntry.AdManager().showConfigAd(params);
    }

    public static void CloseConfigAd(final String params)
    {
        GameEntry.AdManager().closeConfigAd(params);
    }

    public static void OnLoadConfigAd(final String params)
    {
        GameEntry.AdManager().onLoadConfigAd(params);
    }

    public static boolean CheckConfigAd(final String params)
    {
        return GameEntry.AdManager().checkConfigAd(params);
    }

    /**
     * Asks the permission helper about the current activity; the CheckPermission case of
     * customMethodByString turns the result into "true" or "false".
     */
    public static boolean CheckPermission(final String permission)
    {
        return GameEntry.Permission().checkSelfPermission(GameEntry.ActivityMgr().getActivity(), permission);
    }

    public static void OnProcessAction(String action, final String progression01, final String progression02, final String progression03, final float score)
    {
        GABase gaBase = GameEntry.GameAnalytics();
        // Forwarded only when GameEntry.GameAnalytics() returns a module; otherwise the call is
        // dropped.
        if (gaBase != null)
        {
            gaBase.onProcessAction(action, progression01, progression02, progression03, score);
        }
    }

    public static void OnResourceAction(int resourceType, String currency, float amount, String itemType, String itemId)
    {
        GABase gaBase = GameEntry.GameAnalytics();
        if (gaBase != null)
        {
            // The integer resource type is converted through GABase.ResourceType.valueOf before
            // forwarding. Without the analytics module, nothing is converted or sent.
            gaBase.onResourceAction(GABase.ResourceType.valueOf(resourceType), currency, amount, itemType, itemId);
        }
    }

    public static void onPushRemoteConfigData(String jsonString)
    {
        // The JSON text is handed to the user manager unchanged, without being parsed here.
        GameEntry.UserMgr().onPushRemoteConfigData(jsonString);
    }
}
