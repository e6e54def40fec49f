/*
 * Names the action strings passed between modules, one constant per request or event kind, such as
 * ad, payment, logging, login and leaderboard actions. Its fields are implicit public static final
 * compile-time strings inlined at use sites, and source retention keeps the annotation out of
 * runtime reflection. Values mostly equal the field names, but several differ in case or wording,
 * so code must match on the value, not the name.
 */
package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NFActionName {
    String Init = "Init";
    String PrivacyPolicy = "PrivacyPolicy";
    String Load = "Load";

    String CheckStatus = "CheckStatus";

    String UserId = "UserId";

    /**
     * Value begins in lowercase although the name does not; the same holds for Customize, MapKey,
     * RemoteConfig and LaunchMarket.
     */
    String AppUpdate = "appUpdate";
    String ShareImage = "ShareImage";
    String ShareText = "ShareText";
    String CopyTextToClipboard = "CopyTextToClipboard";

    String Customize = "customize";

    String MoreGame = "MoreGame";

    String IsDebug = "IsDebug";
    String Personal = "Personal";

    String Vibrate = "Vibrate";

    /**
     * The three ad action values reverse the word order of their names: CheckAd, ShowAd, CloseAd.
     */
    String Ad_Check = "CheckAd";
    String Ad_Show = "ShowAd";
    String Ad_Close = "CloseAd";
    String GetAdId = "GetAdId";

    String AdRevenue = "AdRevenue";
    String Revenue = "Revenue";

    String Pay = "Pay";
    String PaySubs = "PaySubs";

    String UserProperty = "UserProperty";
    String UserProperties = "UserProperties";
    String UserPropertiesAdd = "UserPropertiesAdd";

    String UserPropertiesOnce = "UserPropertiesOnce";

    String LogEvent = "LogEvent";
    String LogEvent_HP = "LogEvent_HP";
    String LogEvent_JSON = "LogEvent_JSON";
    String LogEvent_NFBundle = "LogEvent_NFBundle";
    String LogEvent_JSONStr = "LogEvent_JSONStr";
    String LogEvent_AdInfo = "LogEvent_AdInfo";

    /**
     * Value is PublicEvent, without the Log prefix of the name.
     */
    String LogPublicEvent = "PublicEvent";

    String LogActionPublicEvent = "LogActionPublicEvent";

    String LogNormal = "LogNormal";
    String LogException = "LogException";
    String LogExceptionStr = "LogExceptionStr";

    String LogPerfStart = "LogPerfStart";
    String LogPerfStop = "LogPerfStop";

    String EventNormal = "EventNormal";

    String GotoReview = "GotoReview";

    /**
     * Differs from GotoReview only in the case of its first letter, so the two are distinct
     * strings in a case-sensitive comparison.
     */
    String GotoReview1 = "gotoReview";

    String OpenUrl = "OpenUrl";

    String GetAppVersion = "GetAppVersion";
    /**
     * Value is the short form checkSubs, not the field name.
     */
    String CheckSubscribeState = "checkSubs";

    String Empty = "Empty";

    String Status = "Status";

    String ShareToFriend = "ShareToFriend";

    String ExitGame = "ExitGame";

    String ActivityResult = "ActivityResult";

    String PremissionResult = "PremissionResult";

    String RealName = "RealName";

    String GetOpenId = "GetOpenId";

    String Login = "Login";

    String Logout = "Logout";
    String CMPPolicy = "CMPPolicy";

    String Achievement = "Achievement";

    String LocalNotification = "LocalNotification";

    String JoinQQGroup = "JoinQQGroup";
    String ShareMessenger = "ShareMessenger";
    String GetShareFilePath = "GetShareFilePath";

    String ShowSplashStatus ="ShowSplashStatus";

    /**
     * Value drops the NF prefix of the name; the password action below does the same.
     */
    String NFFeedbackEmail = "FeedbackEmail";

    String NFFeedbackEmailPassword = "FeedbackEmailPassword";

    String GetDeviceLevel="GetDeviceLevel";
    String CloseTip = "CloseTip";
    String CheckPermission = "CheckPermission";
    String  Permission = "Permission";

    String MapKey = "mapKey";
    String RemoteConfig = "remoteConfig";

    String AdBlocking = "AdBlocking";

    String ShowAutoDialog = "ShowAutoDialog";
    String AutoPermissionAvailable = "AutoPermissionAvailable";
    String GotoAutoPermission = "GotoAutoPermission";

    String CheckRomHadAutoStart = "CheckRomHadAutoStart";

    String GPSavedGames = "GPSavedGames";
    String WriteSnapshot = "WriteSnapshot";
    String LoadSnapshot = "LoadSnapshot";
    String ResolvedSnapshot = "ResolvedSnapshot";
    String ShowSavedGamesUI = "ShowSavedGamesUI";

    String GetLeaderboardPlayIcon = "GetLeaderboardPlayIcon";
    String SubmitScore = "SubmitScore";

    String LeaderboardScores = "LeaderboardScores";
    String LoadTopScores = "LoadTopScores";
    String LoadPlayerCenteredScores = "LoadPlayerCenteredScores";
    String LoadCurrentPlayerScore = "LoadCurrentPlayerScore";

    String SimulateBackgroundAction =  "SimulateBackgroundAction";
    String PauseAndResumeSound = "PauseAndResumeSound";
    String Light ="Light";

    String LaunchMarket = "launchMarket";

    String FriendIds  = "FriendIds";
    String TenjinOnEvent ="TenjinOnEvent";
}
