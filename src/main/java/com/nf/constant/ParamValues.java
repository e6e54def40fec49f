/*
 * Maps fixed key strings to runtime values. Most public fields are filled by GetValue, which asks
 * GameEntry.ConfigService() for the parameter stored under a literal key; the other fields are
 * plain literal constants. Every lookup runs once, in declaration order, when the class is first
 * initialized, and the final fields keep those results from then on. The private para_ constants
 * repeat the same key text as separate literals. Reading only compile-time constants such as Value
 * does not initialize the class, so it never reaches the config service.
 */
package com.nf.constant;

import com.nf.entry.GameEntry;

/**
 * No constructor is declared, so Java supplies a public no-argument one. GetValue is protected, so
 * code in com.nf.constant and in subclasses can call the same lookup.
 */
public class ParamValues {
    /**
     * Lower-case value is a different string from para_Value ("Value") in the next constant, and
     * string keys are case-sensitive, so the two never match.
     */
    public static final String Value = "value";
    //key,value 结构
    public static final String para_Value = "Value";
    public static final String para_Type = "Type";
    public static final String para_Price_Value = "Price";
    public static final String para_title = "title";
    public static final String para_url = "url";

    /**
     * These hold the same text as the keys passed to GetValue for Ecpm_value1 and Ecpm_value2.
     * Those calls use their own literals, so editing one string leaves the other unchanged.
     */
    private static final String para_ecpm_value1 = "ecpm_value1";
    private static final String para_ecpm_value2 = "ecpm_value2";

    /**
     * Class initialization starts calling GameEntry.ConfigService().getParam here, once per field
     * and in textual order; for example, this field receives getParam("new_user_int_double"). If
     * any call throws, the JVM raises ExceptionInInitializerError, and every later use of
     * ParamValues fails with NoClassDefFoundError. The service therefore has to be usable before
     * the first non-constant field is read.
     */
    public final static String FB_NEW_USER_INT = GetValue("new_user_int_double");
    @Deprecated
    public final static String FB_INT_CD = GetValue("int_cd_double");

    /**
     * Suffixes such as _double and _long are only part of the key text. Every field here is a
     * String holding GetValue's result, so any numeric reading is left to the caller.
     */
    public final static String FB_LOCK_SCREEN_TIME = GetValue("lock_screen_time_double");
    public final static String FB_APP_UPDATE = GetValue("app_update_long");
    public final static String FB_APP_UPDATEState = GetValue("app_update_long_state");
    public final static String UpdateType1 = GetValue("updateFlexible");
    public final static String FB_APP_UPDATE_INFO = GetValue("app_update_info");

    /**
     * The field name and the key differ: FB_EM_Revenue_Value is fetched under
     * em_revenue_new_value. Only the literal in the GetValue call decides which parameter is read.
     */
    public final static String FB_EM_Revenue_Value = GetValue("em_revenue_new_value");
    public final static String FCM_click_action = GetValue("click_action");

    public final static String AESKey = GetValue("AES_NF_Game_2023");
    public final static String Values = GetValue("Values");//万能key
    public final static String AutoInt = GetValue("AutoInt");
    public final static String LoadingTiming = GetValue("LoadingTiming");//加载时间统计
    public final static String ActionName = GetValue("ActionName");//行为名
    public final static String ActionKey = GetValue("ActionKey");//行为键
    public final static String Retention = GetValue("Retention");//留存
    public final static String AdsTime = GetValue("AdsTime");//广告时间
    public final static String Online = GetValue("Online");//在线时长
    public final static String OnlineOnce = GetValue("OnlineOnce");//在线时长
    public final static String GameEnd = GetValue("GameEnd");//游戏结束
    public final static String IntShow = GetValue("IntShow");//插屏广告展示次数累计
    public final static String RvShow = GetValue("RvShow");//激励广告展示次数累计
    public final static String Total_Ads_Revenue = GetValue("Total_Ads_Revenue");//广告展示征收
    /**
     * A key keeps its own casing regardless of the field name: Ecpm looks up lower-case ecpm,
     * while neighbours such as GameCount use the same case as the field.
     */
    public final static String Ecpm = GetValue("ecpm");//eCPM
    public final static String GameCount = GetValue("GameCount");//游戏次数累计
    public final static String RoundCount = GetValue("RoundCount");//回合次数标记
    public final static String Stage = GetValue("Stage");//关卡或游戏模式标记
    /**
     * The field is a String carrying whatever getParam returns for forceUpdate; nothing here
     * converts it to a boolean.
     */
    public final static String AppUpgradeForceUpdate = GetValue("forceUpdate");//应用强制更新 true:需要强制，false:不需要强制更新
    public final static String AppUpgradeSureBtnTitle = GetValue("sureBtnTitle");//应用确认按钮标题
    public final static String AppUpgradeCancelTitle = GetValue("cancelTitle");//取消按钮标题
    public final static String Ad_Impression_Revenue = GetValue("Ad_Impression_Revenue");//广告展示收入
    public final static String TaichiTroasCache = GetValue("TaichiTroasCache");//自定义TROAS，缓存
    public final static String Total_Ads_Revenue_001 = GetValue("Total_Ads_Revenue_001");//广告展示收入001

    public final static String Ecpm_value1 = GetValue("ecpm_value1");//window
    public final static String Ecpm_value2 = GetValue("ecpm_value2");//Full_screen

    /*AF 事件*/
    public final static String OnEvent = GetValue("OnEvent");//事件
    public final static String AdRevenue = GetValue("AdRevenue");//广告展示收入输入参数
    public final static String UserAB = GetValue("UserAB");//userAB
    /**
     * The keys switch to snake_case here (user_attribution, and level_end below), while UserAB
     * above is CamelCase, so the field name is no guide to the key text.
     */
    public final static String UserAttribution = GetValue("user_attribution");//user_attribution
    public final static String Subscribe = GetValue("subscribe");//subscribe
    public final static String Privacy = GetValue("privacy");//privacy
    public final static String LevelEnd = GetValue("level_end");//level_end

    /*数数追踪 事件*/
    public final static String TrackType = GetValue("TrackType");
    public final static String TrackTimerAction = GetValue("TrackTimerAction");
    public final static String ShuShu = GetValue("ShuShu");

    /*AF 事件*/
    public final static String E_Google_Games_Lib = GetValue("nf_google_games_lib");//GoogleGamesManager
    public final static String E_IS_Lib = GetValue("nf_is_lib");
    /**
     * E_GamePay looks up game_pay, without the nf_ prefix that its three neighbours use.
     */
    public final static String E_GamePay = GetValue("game_pay");
    public final static String E_Ad_Event = GetValue("nf_ad_event");

    /*广告事件 参数*/
    public final static String d_str_name = GetValue("nf_name");
    /**
     * The d_str_ fields share the nf_ key prefix; the private para_d_ constants further down hold
     * the same four texts as separate literals.
     */
    public final static String d_str_type = GetValue("nf_type");
    public final static String d_str_value = GetValue("nf_value");
    public final static String d_str_source = GetValue("nf_source");

    /*广告事件 变量参数*/
    public final static String AdPlatform = GetValue("ad_platform");//广告平台
    public final static String Platform = GetValue("nf_platform");//平台

    /**
     * Most D_ keys take the nf_ prefix, but D_PayApi uses pay_api without it. Each field is
     * fetched by its literal alone, so the prefix means nothing to GetValue.
     */
    public final static String D_Error = GetValue("nf_error");//nf_error 错误码
    public final static String D_ErrorMsg = GetValue("nf_error_msg");//nf_error_msg 错误信息
    public final static String D_Time = GetValue("nf_time");//nf_time 时间戳
    public final static String D_Step = GetValue("nf_step");//nf_step 步骤
    public final static String D_Status = GetValue("nf_status");//nf_status 状态描述
    public final static String D_Code = GetValue("nf_code");//nf_code
    public final static String D_PayApi = GetValue("pay_api");//pay_api

    /*广告事件 变量值*/
    public final static String D_Login_Success = GetValue("login_success");//变量值
    public final static String D_Submit_Success = GetValue("submit_success");//变量值
    public final static String d_Submit_Fail = GetValue("submit_fail");//变量值
    public final static String D_Board_Success = GetValue("board_success");//变量值
    public final static String D_Board_Fail = GetValue("board_fail");//变量值
    public final static String D_Sdk_Init = GetValue("sdk_init");//变量值
    public final static String D_Sdk_Init_success = GetValue("sdk_init_success");//变量值
    public final static String D_Init_Success = GetValue("init_success");//变量值
    public final static String D_Ad_Load = GetValue("ad_load");//变量值
    public final static String D_Ad_Sdk_Load_Success = GetValue("ad_sdk_load_success");//ad_sdk_load_success 广告加载成功
    public final static String D_Ad_Sdk_Load_Fail = GetValue("ad_sdk_load_fail");//ad_sdk_load_fail 广告加载失败
    public final static String D_Ad_Check = GetValue("ad_check");
    @Deprecated //Value = ad_check
    public final static String D_Ad_Request = GetValue("ad_request");
    public final static String D_Ad_Show = GetValue("ad_show");
    public final static String D_Ad_Show_Ready = GetValue("ad_show_ready");
    public final static String D_Ad_Sdk_Impression = GetValue("ad_sdk_impression");//ad_sdk_impression 广告展示
    public final static String D_Ad_Sdk_Reward = GetValue("ad_sdk_reward");//ad_sdk_reward 广告播放完成回调
    public final static String D_Ad_Sdk_Imp_Fail = GetValue("ad_sdk_imp_fail");//ad_sdk_imp_fail 广告展示失败
    public final static String D_Ad_Sdk_Revenue = GetValue("ad_sdk_revenue");//ad_sdk_revenue 广告展示收入上报
    public final static String D_Ad_Sdk_Video_End = GetValue("ad_sdk_video_end");//ad_sdk_video_end 广告播放完成
    public final static String D_Ad_Sdk_Clicked = GetValue("ad_sdk_clicked");//ad_sdk_clicked 广告点击
    public final static String D_Ad_Sdk_Close = GetValue("ad_sdk_close");//ad_sdk_close 广告关闭事件
    public final static String D_Ad_Close = GetValue("ad_close");



    /**
     * The push_ and launch_ fields are named exactly like their keys, so push_front looks up
     * push_front. The S_ fields drop the prefix from the key, and S_ChannelStatus keeps CamelCase.
     */
    public final static String S_First_Open_Time = GetValue("first_open_time");
    public final static String S_Running_Days = GetValue("running_days");
    public final static String S_ChannelStatus = GetValue("ChannelStatus");
    public final static String push_front = GetValue("push_front");
    public final static String push_clicked = GetValue("push_clicked");
    public final static String push_message_onhome = GetValue("push_message_onhome");
    public final static String launch_market_success = GetValue("launch_market_success");
    public final static String launch_market_fail = GetValue("launch_market_fail");
    public final static String launch_review_success = GetValue("launch_review_success");
    public final static String launch_review_fail = GetValue("launch_review_fail");
    /*事件回调类函数 的名*/
    public static final String M_InitSdkCompleted = GetValue("InitSdkCompleted");
    /**
     * Each name here comes from getParam for the matching key rather than from the literal itself;
     * for example, M_InitSdkCompleted holds getParam("InitSdkCompleted").
     */
    public static final String M_OnVideoAdReward = GetValue("OnVideoAdReward");
    public static final String M_AdStatusListen = GetValue("AdStatusListen");
    public static final String M_OnGetSnapshot = GetValue("OnGetSnapshot");
    public static final String M_OnGetMultipleSnapshots = GetValue("OnGetMultipleSnapshots");
    public static final String M_LoginData = GetValue("LoginData");
    public static final String M_EnterForeground = GetValue("EnterForeground");
    public static final String M_PaymentDataList = GetValue("PaymentDataList");
    public static final String M_PaymentReturnData = GetValue("PaymentReturnData");
    public static final String M_RecheckReturnData = GetValue("RecheckReturnData");
    public static final String M_FireBaseRemoteConfigData = GetValue("FireBaseRemoteConfigData");
    public static final String M_PermissionsFinish = GetValue("PermissionsFinish");
    public static final String M_DoCustomCallBack = GetValue("DoCustomCallBack");
    public static final String M_IsOpenDebug = GetValue("IsOpenDebug");
    public static final String M_DeepLinkData = GetValue("DeepLinkData");
    /**
     * M_AttributionData is fetched under OnAttributionData, with an On prefix that the field name
     * lacks.
     */
    public static final String M_AttributionData = GetValue("OnAttributionData");
    /**
     * The remote keys keep their leading underscore (_ad_json, _event_json). getParam receives the
     * text exactly, so dropping the underscore would request a different key.
     */
    public static final String Remote_Ad_json = GetValue("_ad_json");
    public static final String Remote_EventJson = GetValue("_event_json");
    public static final String Remote_MoreGameList = GetValue("MoreGameList");
    public static final String Remote_StarFavorSplash = GetValue("star_favor_splash");
    public static final String Remote_AppLuckPlacement = GetValue("appluck_placement");
    public static final String Remote_PAM_Ad_Mediation_android_unit = GetValue("PAM_Ad_Mediation_android_unit");
    public static final String Remote_PAM_Ad_Mediation_android = GetValue("PAM_Ad_Mediation_android");
    public static final String Remote_MixJsonData = GetValue("mixJsonData");
    /**
     * mediated_platform_double and ad_mediated_platform_data are separate keys; the first ends in
     * _double, yet like every field here it yields a String.
     */
    public static final String Remote_MediatedPlatform = GetValue("mediated_platform_double");
    public static final String Remote_AdMediatedPlatform = GetValue("ad_mediated_platform_data");
    public static final String Remote_PayPlatform = GetValue("pay_platform_data");

    /**
     * The four Cmp_ fields are the last GetValue initializers, so a failure in any earlier lookup
     * stops class initialization before they are reached.
     */
    public static final String Cmp_FirstFlow = GetValue("cmp_first_flow");

    public static final String Cmp_PopSource = GetValue("cmp_pop_source");
    public static final String Cmp_PopShow = GetValue("cmp_pop_show");
    public static final String Cmp_PopStatus = GetValue("cmp_pop_status");


    /*事件名字段*/
    private static final String para_s_first_open_time = "first_open_time";//首次安装时间 string
    /**
     * The private para_ constants from here down are compile-time literals that repeat keys used
     * in the GetValue calls above. Those calls do not reference them, so renaming a key in one
     * place leaves the old text in the other.
     */
    private static final String para_s_running_days = "running_days";//安装天数 string
    private static final String para_s_channel_status = "ChannelStatus";//channel status string
    private static final String para_onEvent = "OnEvent";//事件  string


    private static final String para_userAttribution = "user_attribution";//user_attribution



    private static final String para_AttributionData = "OnAttributionData";//AttributionData
    private static final String para_m_DeepLinkData = "DeepLinkData";//DeepLinkData
    private static final String para_m_FireBaseRemoteConfigData = "FireBaseRemoteConfigData";//FireBaseRemoteConfigData
    private static final String para_m_DoCustomCallBack = "DoCustomCallBack";//DoCustomCallBack
    private static final String para_m_IsOpenDebug = "IsOpenDebug";//IsOpenDebug
    private static final String para_m_AdStatusListen = "AdStatusListen";//AdStatusListen
    private static final String para_m_initSdkCompleted = "InitSdkCompleted";//InitSdkCompleted
    private static final String para_m_OnVideoAdReward = "OnVideoAdReward";//OnVideoAdReward
    private static final String para_remote_mixJsonData = "mixJsonData";//mixJsonData
    private static final String para_remote_PAM_Ad_Mediation_android_unit = "PAM_Ad_Mediation_android_unit";
    private static final String para_remote_AppLuckPlacement = "appluck_placement";
    private static final String para_remote_StarFavorSplash = "star_favor_splash";
    private static final String para_remote_MoreGameList = "MoreGameList";
    private static final String para_remote_EventJson = "_event_json";
    private static final String para_remote_AdJson = "_ad_json";
    private static final String para_m_PermissionsFinish = "PermissionsFinish";//PermissionsFinish
    private static final String para_m_EnterForeground = "EnterForeground";
    private static final String para_rrivacy = "privacy";
    private static final String para_subscribe = "subscribe";
    private static final String para_m_LoginData = "LoginData";
    private static final String para_m_OnGetSnapshot = "OnGetSnapshot";
    private static final String para_m_OnGetMultipleSnapshots = "OnGetMultipleSnapshots";
    private static final String para_m_PaymentDataList = "PaymentDataList";
    private static final String para_m_PaymentReturnData = "PaymentReturnData";
    private static final String para_m_RecheckReturnData = "RecheckReturnData";
    private static final String para_d_time = "nf_time";//nf_time 时间戳
    private static final String para_trackTimerAction = "TrackTimerAction";
    private static final String para_mediated_platform_double = "mediated_platform_double";
    private static final String para_ad_mediated_platform = "ad_mediated_platform_data";
    private static final String para_pay_platform_data = "pay_platform_data";
    /**
     * para_content is the only public constant in this block. The text content is never passed to
     * GetValue in this class, so it always stays the literal.
     */
    public static final String para_content = "content";

    //GA
    private static final String para_IntShow = "IntShow";//插屏广告展示次数累计
    private static final String para_rvShow = "RvShow";//激励广告展示次数累计
    private static final String para_AutoInt = "AutoInt";
    private static final String para_Retention = "Retention";//留存
    private static final String para_Online = "Online";//在线时长
    private static final String para_OnlineOnce = "OnlineOnce";//在线时长
    private static final String para_AdsTime = "AdsTime";//广告时间
    private static final String para_GameEnd = "GameEnd";//游戏结束
    private static final String para_gameCount = "GameCount";//游戏次数累计
    private static final String para_roundCount = "RoundCount";//回合次数标记
    private static final String para_stage = "Stage";//关卡或游戏模式标记
    private static final String para_total_Ads_Revenue = "Total_Ads_Revenue";
    private static final String para_ecpm = "ecpm";


    private static final String para_forceUpdate = "forceUpdate";//应用强制更新 true:需要强制，false:不需要强制更新
    private static final String para_sureBtnTitle = "sureBtnTitle";//应用确认按钮标题
    private static final String para_cancelTitle = "cancelTitle";//取消按钮标题
    private static final String para_LoadingTiming = "LoadingTiming";//加载时间统计
    private static final String para_Values = "Values";//万能key
    private static final String para_ActionName = "ActionName";//行为名
    private static final String para_ActionKey = "ActionKey";//行为键

    private static final String para_Ad_Impression_Revenue = "Ad_Impression_Revenue";//广告展示收入
    private static final String para_taichiTroasCache = "TaichiTroasCache";//自定义TROAS，缓存
    private static final String para_total_Ads_Revenue_001 = "Total_Ads_Revenue_001";//广告展示收入001

    /*AF 事件*/
    private static final String para_adRevenue = "AdRevenue";//广告展示收入输入参数
    private static final String para_levelEnd = "level_end";
    private static final String para_e_google_games_lib = "nf_google_games_lib";
    private static final String para_e_is_lib = "nf_is_lib";
    private static final String para_e_gamePay = "game_pay";
    private static final String para_e_ad_event = "nf_ad_event";

    /*广告事件 参数*/
    private static final String para_d_name = "nf_name";
    private static final String para_d_type = "nf_type";
    private static final String para_d_value = "nf_value";
    private static final String para_d_source = "nf_source";

    /*广告事件 变量参数*/
    private static final String para_d_adPlatform = "ad_platform";//广告平台
    private static final String para_d_platform = "nf_platform";//平台
    private static final String para_d_error = "nf_error";//nf_error 错误码
    private static final String para_d_errorMsg = "nf_error_msg";//nf_error_msg 错误信息
    private static final String para_d_step = "nf_step";//nf_step 步骤
    private static final String para_d_status = "nf_status";//nf_status 状态描述
    private static final String para_d_code = "nf_code";//nf_code
    private static final String para_d_payApi = "pay_api";//pay_api
    /*广告事件 变量值*/
    private static final String para_d_login_success = "login_success";//变量值
    private static final String para_d_submit_success = "submit_success";//变量值
    private static final String para_d_submit_fail = "submit_fail";//变量值
    private static final String para_d_board_success = "board_success";//变量值
    private static final String para_d_board_fail = "board_fail";//变量值
    private static final String para_d_sdk_init = "sdk_init";//变量值
    private static final String para_d_sdk_init_success = "sdk_init_success";//变量值
    private static final String para_d_init_success = "init_success";//变量值
    private static final String para_d_ad_load = "ad_load";//变量值
    private static final String para_d_ad_sdk_load_success = "ad_sdk_load_success";//ad_sdk_load_success 广告加载成功
    private static final String para_d_ad_sdk_load_fail = "ad_sdk_load_fail";//ad_sdk_load_fail 广告加载失败

    private static final String para_d_ad_check = "ad_check";
    /**
     * This holds the same deprecated ad_request text as D_Ad_Request; the annotation causes
     * warnings only and leaves the literal unchanged.
     */
    @Deprecated//Value = ad_check
    private static final String para_d_ad_request = "ad_request";
    private static final String para_d_ad_show = "ad_show";
    private static final String para_d_ad_show_ready = "ad_show_ready";
    private static final String para_d_ad_sdk_impression = "ad_sdk_impression";//ad_sdk_impression 广告展示
    private static final String para_d_ad_sdk_reward = "ad_sdk_reward";//ad_sdk_reward 广告播放完成回调
    private static final String para_d_ad_sdk_imp_fail = "ad_sdk_imp_fail";//ad_sdk_imp_fail 广告展示失败
    private static final String para_d_ad_sdk_revenue = "ad_sdk_revenue";//ad_sdk_revenue 广告展示收入上报
    private static final String para_d_ad_sdk_video_end = "ad_sdk_video_end";//ad_sdk_video_end 广告播放完成
    private static final String para_d_ad_sdk_clicked = "ad_sdk_clicked";//ad_sdk_clicked 广告点击
    private static final String para_d_ad_sdk_close = "ad_sdk_close";//ad_sdk_close 广告关闭事件
    private static final String para_d_ad_close = "ad_close";


    /**
     * The para_fB_ and para_FB_ literals carry the same key text that the FB_ fields pass to
     * GetValue, including the _double and _long suffixes.
     */
    private static final String para_fB_NEW_USER_INT = "new_user_int_double";//fB新用户无广告
    @Deprecated
    private static final String para_fB_INT_CD = "int_cd_double";//fB广告播放CD时间
    private static final String para_fB_LOCK_SCREEN_TIME = "lock_screen_time_double";//锁屏展示
    private static final String para_FB_APP_UPDATE = "app_update_long";//应用更新
    private static final String para_FB_APP_UPDATEState = "app_update_long_state";//应用更新控制状态判断更新类型
    private static final String para_UpdateType1 = "updateFlexible";//灵活更新类型
    private static final String para_FB_APP_UPDATE_INFO = "app_update_info";//应用更新信息
    private static final String para_FB_EM_Revenue_Value = "em_revenue_new_value";//广告展示收入参数数值key
    private static final String para_FCM_click_action = "click_action";//fcm点击事件
    private static final String para_AESKey = "AES_NF_Game_2023";

    private static final String para_push_front = "push_front";
    private static final String para_push_clicked = "push_clicked";
    private static final String para_push_message_onhome = "push_message_onhome";

    private static final String para_launch_market_success = "launch_market_success";
    private static final String para_launch_market_fail = "launch_market_fail";
    private static final String para_launch_review_success = "launch_review_success";
    private static final String para_launch_review_fail = "launch_review_fail";

    /**
     * These match the UserAB, TrackType and ShuShu lookups above, with identical casing of the key
     * text.
     */
    private static final String para_userAB = "UserAB";//user ab
    private static final String para_trackType = "TrackType";
    private static final String para_shuShu = "ShuShu";

    /**
     * para_cmp_first_flow pairs with Cmp_FirstFlow, and the three pop_ literals pair with
     * Cmp_PopSource, Cmp_PopShow and Cmp_PopStatus.
     */
    private static final String para_cmp_first_flow = "cmp_first_flow";
    private static final String para_cmp_pop_source = "cmp_pop_source";//cmp_pop_source
    private static final String para_cmp_pop_show= "cmp_pop_show";//cmp_pop_show
    private static final String para_cmp_pop_status= "cmp_pop_status";//cmp_pop_status

    //***************************组合赋值********************************
    protected static String GetValue(String key) {
        // Every call goes to GameEntry.ConfigService() afresh and returns getParam's result
        // unchanged. The fields above keep the value read at class initialization, whereas a
        // direct GetValue call reads the value at call time. This is the only place in the class
        // that reaches the config service.
        return GameEntry.ConfigService().getParam(key);
    }
}
