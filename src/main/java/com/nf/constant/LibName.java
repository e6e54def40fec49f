/*
 * Collects string keys named after library modules, one constant per module. As members of an
 * annotation type the fields are implicitly public, static and final, and as string literals they
 * are compile-time constants inlined at each use site. Source retention means the compiler drops
 * the annotation itself, so it cannot be read by reflection at runtime; only the constants matter.
 * Values follow a lowercase nf_ prefix with underscores, with one exception.
 */
package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LibName {
    String NFLocation = "nf_location";
    String CommonLib = "nf_common";
    String CommonLibBI = "nf_common_bi";

    String CommonLib_Pool = "nf_common_pool";
    String CommonLibNotification = "nf_common_notification";
    String LocalNotification = "nf_localNotification";
    String CommonUnityLib = "nf_common_unity";
    String Facebook= "nf_facebook";
    String FacebookLogin= "nf_facebook_login";
    String FacebookShare= "nf_facebook_share";
    String Firebase = "nf_firebase";
    String FBCloudMessaging = "nf_firebase_cloud_messaging";
    String FBPerformance = "nf_firebase_performance";
    String FBCrashlytics = "nf_firebase_crashlytics";
    String FCM = "nf_fcm";

    String CommonPushLib = "nf_common_push";
    String OnesignalLib = "nf_onesignal";



    String BuglyLib = "nf_bugly";
    String AdLib = "nf_ad";
    String FlatAdsLib="nf_flat_ads";
    String FlatAdsAdapterLib="nf_flat_ads_adapter";

    //Ad Plat
    String AdmobLib = "nf_admob";
    /**
     * Several values extend another's, such as nf_max and nf_max_amazon or nf_topon and
     * nf_topon_max, so a prefix test on one also matches the other.
     */
    String MaxLib = "nf_max";
    String MaxAmazonLib="nf_max_amazon";
    String MediationLib = "nf_mediation";
    String OkspinLib = "nf_okspin";
    String TopOnLib= "nf_topon";
    String TopOnMaxLib="nf_topon_max";
    String TpLib = "nf_tp";
    String IflyLib = "nf_ifly";
    String MiAdLib="nf_mint";
    String OppoAdLib="nf_oppo_ad";
    String HuaWeiAdLib="nf_huawei_ad";
    String AppLuckLib = "nf_appluck";

    String OdeeoLib = "nf_odeeo";
    String IronsourceLib = "nf_ironsource";

    //Analysis
    String UDataLib = "nf_udata_analytics"; //udata
    String GoogleAnalyticsLib = "nf_google_analytics"; //google
    String AdjustLib = "nf_adjust"; //adjust.
    String AppsflyerLib = "nf_appsflyer";
    String SingularLib = "nf_singular"; //singular
    String ShumengLib="nf_shumeng";
    String ShuShuLib = "nf_shushu";
    String GameAnalyticsLib = "nf_game_analytics";

    //Pay
    String GooglePay = "nf_google_pay";

    String DukpayPay = "nf_dukpay_pay";
    String XsollaPay = "nf_xsolla_pay";
    String MorePayMgr = "nf_more_pay";
    String RuStorePayMgr = "nf_ru_store_pay";
    String OhayooLoginPayLib = "nf_ohayoo_login_pay";
    String TranssionPayLib = "nf_transsion_pay";

    String AmazonAppStoreLib = "nf_amazon_appstrore";

    String TransLib = "nf_transsion";
    String HuaweiCoreLib = "nf_huawei_core";
    /**
     * Same string as the constant above it, so both names yield one key and cannot be told apart
     * by value.
     */
    String HWCore = "nf_huawei_core";
    String HuaweiDrmLib = "nf_huawei_drm";

    //mi
    String MiH5Lib = "nf_mi_h5_game";
    String MiGlobalLib = "nf_mi_global_game_sdk";

    String CMPLib = "nf_google_cmp";

    String BDAdMgr = "nf_ba_ad";

    String HippoMutualPushLib = "nf_hippo_mutual_push";

    /**
     * The only value here that lacks the nf_ prefix and keeps mixed case; compare it exactly as
     * written.
     */
    String OkSpinAd = "OkSpinAd";

    /**
     * 游戏平台
     */
    String OhayooLib = "nf_ohayoo";

    String TikTok = "nf_tik_tok";

    /**
     * Differs both from the OkSpinAd string and from nf_okspin; the three are separate keys.
     */
    String OkspinAdLib="nf_okspin_ad";

    String StarFavorSplashAdLib="nf_star_favor_splash";

    String TranssionSnowballLib = "nf_transsion_snowball";

    String GoogleGames = "nf_google_play_games";
    String TranssionAnalyticsLib = "nf_transsion_analytics";

    String BytePlus = "nf_byteplus";
    String PangleTrack = "nf_pangle_track";
    String OppoTrack = "nf_oppo_track";
    String DataTowerLib = "nf_datatower";
    String InmobTrack = "nf_inmob_track";

    String KochavaTrackerLib = "nf_kochava_tracker";
    String OaidLib = "nf_oaid";

    String GooglePlayInstallReferrerLib = "nf_google_play_installReferrer";

    String GooglePlayCore="nf_google_play_core";
}
