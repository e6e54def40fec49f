/*
 * Defines a flat set of String constants whose values are key strings and fixed names: app and SDK
 * identifiers, ad unit ids, document and icon keys, log tag names, platform names, and analytics
 * and payment settings. Members of an annotation interface are implicitly public static final.
 * Because each is initialized from a literal, each is a compile-time constant that the compiler
 * copies into every use site. SOURCE retention applies only to uses of @ParamName as an
 * annotation, not to these constant values.
 */
package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * app常量值
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ParamName {

    /**
     * Only the value text counts in any lookup, not the identifier: Ad_Int_Place_Id and
     * Interstitial below hold distinct strings (lib_ad_int_place_id and lib_int_unit_Id).
     */
    String Ad_Int_Place_Id = "lib_ad_int_place_id";
    String Ad_Open_Splash = "lib_ad_open_splash";
    String Ad_Splash_Place_Id = "lib_ad_splash_place_id";

    /**
     * Most values start with lib_, but several in this file do not (bd_ad_appsid, feedback_email,
     * the xsolla_ and dukpay_ keys, the Logcat names), so the prefix cannot be relied on to tell
     * these constants from other strings.
     */
    String AppId = "lib_app_id";
    String AppKey = "lib_app_key_id";
    String AppToken = "lib_app_token";
    String ChannelId = "lib_channel_id";
    String AdjustAppToken = "lib_adjust_app_token";
    String HpAdjustToken = "lib_hp_adjust_token";
    String AdmobAppId = "lib_admob_app_id";
    String ApplovinSdkKeyHere = "lib_applovin_sdk_key_here";
    String GameAnalyticsKey = "lib_ga_key";
    String GameAnalyticsSecret = "lib_ga_secret";
    String Bundle = "lib_flat_bundle";
    String Cid = "lib_flat_cid";
    String AppsFlyerKey = "lib_appsflyer_dev_key";
    String OneSignalAppId = "lib_one_signal_app_id";
    String TTAppId = "lib_tt_app_id";
    String BuglyId = "lib_bugly_id";
    String BDADAppsid = "bd_ad_appsid";
    String PangleAppId = "lib_pangle_app_id";
    String InMobiId = "lib_inmobi_id";
    String VerveAppToken = "lib_verve_app_token";
    String AmazonId = "lib_amazon_id";
    String TalkingDataAppId = "lib_talk_data_app_id";
    String SnowballAppId = "lib_snowball_app_id";
    String GAResourceCurrencies = "lib_ga_resource_currencies";
    String GAResourceItemTypes = "lib_ga_resource_item_types";
    String SingularSecret = "lib_singular_secret";
    String SingularKey = "lib_singular_key";
    /**
     * Values are case-sensitive literals with mixed casing, such as lib_singular_OAID here,
     * lib_GDPR and the _unit_Id suffix below; changing the case gives a different key.
     */
    String SingularOAID = "lib_singular_OAID";
    String FirebaseTimeout = "lib_firebase_timeout";
    String AppluckPlacementId = "lib_appluck_placement_id";
    String AppluckPlacementUrl = "lib_appluck_placement_url";
    String AppluckPlacementMaterialApi = "lib_appluck_placement_material_api";
    //文档
    String PrivacyPolicy = "lib_privacy_policy";
    String SubscribeUrl = "lib_subscribe_url";
    //图标
    String ImageIcon = "lib_image_icon";
    String RewardedIcon = "lib_rewarded_icon";
    String Open_Show_Loading = "lib_open_show_loading";
    /**
     * The five Logcat constants hold text identical to their identifiers and carry no lib_ prefix.
     */
    String LogcatAd = "LogcatAd";
    String LogcatCMP = "LogcatCMP";
    String LogcatData = "LogcatData";
    String LogcatShow = "LogcatShow";
    String LogcatPool = "LogcatPool";
    String NFFeedbackEmail = "feedback_email";
    String NFFeedbackEmailAppPassword = "feedback_email_app_password";
    String BI_Channel = "lib_bi_channel";
    String ShowGDPR = "lib_GDPR";
    String Show_auto_start = "Show_auto_start";//设备自启动跳转
    //广告ID
    String Banner = "lib_b_unit_Id";//Banner 广告ID
    /**
     * Each top variant inserts _top_ before _unit_Id in its base key; for example, lib_nb_unit_Id
     * for BannerNative becomes lib_nb_top_unit_Id for BannerNativeTop, and lib_cb_unit_Id becomes
     * lib_cb_top_unit_Id.
     */
    String BannerNative = "lib_nb_unit_Id";//Banner Native 广告ID
    String AmazonBanner = "lib_amazon_b_unit_Id";//Amazon广告ID
    String BannerTop = "lib_b_top_unit_Id";//banner top广告ID
    String BannerNativeTop = "lib_nb_top_unit_Id";//BannerNative top广告ID
    String AmazonBannerTop = "lib_amazon_b_top_unit_Id";//AmazonBanner top广告ID
    String CollapsibleBanner = "lib_cb_unit_Id";//CollapsibleBanner 广告ID
    String CollapsibleBannerTop = "lib_cb_top_unit_Id";//CollapsibleBanner top 广告ID
    String Native = "lib_native_unit_Id";//Native 广告ID
    String Interstitial = "lib_int_unit_Id";//Interstitial 广告ID
    String AmazonInt = "lib_amazon_int_unit_Id";//AmazonInt 广告ID
    String AmazonRv = "lib_amazon_rv_unit_Id";//AmazonRv广告ID
    String RewardVideo = "lib_rv_unit_Id";//RewardVideo 广告ID
    String NativeInt = "lib_native_int_unit_Id";//NativeInt 广告ID
    String Float = "lib_float_unit_Id";//Float 广告ID
    String InterstitialGraphic = "lib_int_graphic_unit_Id";//InterstitialGraphic 广告ID
    String RewardVideoInt = "lib_int_rv_unit_Id";//RewardVideoInt 广告ID
    String Splash = "lib_splash_unit_Id";//Splash 广告ID

    //平台名字
    String M_Platform = "Platform";
    /**
     * The platform name constants hold the same text as their identifiers, so Max equals "Max".
     * String equality against them is exact and case-sensitive.
     */
    String Max = "Max";
    String Flat = "Flat";
    String TradPlus = "TradPlus";
    String Pay = "Pay";
    String ToponMax = "ToponMax";
    String MiMaxTopon = "MiMaxTopon";
    String OppoAd = "OppoAd";
    String Transsion = "Transsion";
    String IronSource = "IronSource";
    String Mint = "Mint";
    String XuanHu = "XuanHu";
    String Topon = "Topon";
    String Admob = "Admob";
    String Adjust = "Adjust";
    String Other = "Other";
    //自定义Param
    String ParamKeyValue = "ParamKeyValue";
    String RemoteConfigs = "RemoteConfigs";
    //广告场景
    String AdScene = "AdScene";
    String OdeeoAd = "OdeeoAd";
    String TaurusXAppId = "lib_taurusx_app_id";

    //switchAB
    String isPAM = "isPAM";
    //hp
    String HpId = "lib_hp_id";
    String HpChannel = "lib_hp_channel";
    //subscribe
    String XsollaProjectId = "xsolla_project_id";
    String XsollaOauthClientId = "xsolla_oauth_client_id";
    //id
    String ShuShuAppId = "lib_shushu_appid";
    String SaveFileName = "lib_save_file_name";
    //server
    String ShuShuServer = "lib_shushu_server";
    String ShuShuCountryConfig = "lib_shushu_country_config";
    String ShuShuTrackEventType = "lib_shushu_TrackEventType";

    //SlotsH5
    String MiniH5ConfigTagret = "lib_slots_config_target";
    String MiniH5ConfigType = "lib_slots_config_type";
    String MiniH5ConfigMax = "lib_slots_config_max";
    String MiniH5Url = "lib_slots_h5_url";

    String StarFavorSplashUrl = "lib_starfavor_splash_url";
    //dukpay
    String DukpaySecretId = "dukpay_secret_id";
    String DukpaySecretKey = "dukpay_secret_key";
    String DukpayBaseUrl = "dukpay_base_url";
    //udata
    String UDataAppId = "lib_udata_app_id";
    String UDataAppSecret = "lib_udata_app_secret";
    String UDataLogServerUrl = "lib_udata_log_server_url";

    //Mi Global SDK
    String MiGlobalGameSecretKey = "lib_mi_global_game_secret_key";
    //datatower
    String DataTowerAppId = "lib_datatower_appid";
    /**
     * The DataTower keys mirror the ShuShu ones above for server and country config. The event
     * type key, however, ends in eventType here and in TrackEventType there, so one set cannot be
     * derived from the other by swapping the prefix.
     */
    String DataTowerServer = "lib_datatower_server";
    String DataTowerChannel = "lib_datatower_channel";
    String DataTowerCountryConfig = "lib_datatower_country_config";
    String DataTowerTrackEventType = "lib_datatower_eventType";
    //byteplus
    String lib_byte_plus_id = "lib_byte_plus_id";
    /**
     * These two identifiers match their values exactly, including the lower-case lib_ prefix.
     */
    String lib_byte_plus_channel = "lib_byte_plus_channel";
}
