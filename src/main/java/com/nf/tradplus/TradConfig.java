/*
 * Forwards ID and scene-ID calls unchanged to NFTradPlus, so this deprecated entry point keeps
 * working, and also sets NFTradPlus's load timing.
 */
package com.nf.tradplus;

@Deprecated
public class TradConfig
{
    public static void SetAppID(String appID)
    {
        NFTradPlus.SetAppID(appID);
    }

    public static void SetRewardVideoId(String id)
    {
        NFTradPlus.SetRewardVideoId(id);
    }

    public static void SetInterstitialId(String id)
    {
        NFTradPlus.SetInterstitialId(id);
    }

    public static void SetBannerId(String id)
    {
        NFTradPlus.SetBannerId(id);
    }

    public static void SetNativeBannerUnitId(final String id)
    {
        NFTradPlus.SetNativeBannerUnitId(id);
    }

    public static void SetNativeBannerTopUnitId(final String id)
    {
        NFTradPlus.SetNativeBannerTopUnitId(id);
    }

    public static void SetSplashUnitId(final String id) { NFTradPlus.SetSplashUnitId(id); }


    @Deprecated
    public static void SetSceneId(final String ideName, final String sceneId)
    {
        NFTradPlus.AddSceneId(ideName, sceneId);
    }

    public static void AddSceneId(final String ideName, final String sceneId)
    {
        NFTradPlus.AddSceneId(ideName, sceneId);
    }

    public static String GetSceneId(final String adtp)
    {
        return NFTradPlus.GetSceneId(adtp);
    }

    /**
     * The manual-load and delay setters write NFTradPlus's package-visible fields directly, since
     * NFTradPlus has no setters for them. They take effect only if called before initSubSdK reads
     * them after SDK init.
     */
    public static void SetIsManualLoad(boolean isLoad)
    {
        NFTradPlus.IsManualLoad = isLoad;
    }

    /**
     * Values are milliseconds passed to Handler.sendEmptyMessageDelayed; 0 starts that ad's
     * initialisation as soon as the main thread handles the message.
     */
    public static void SetNativeBannerDelay(int delay)
    {
        NFTradPlus.NativeBannerDelay = delay;
    }

    public static void SetBannerDelay(int delay)
    {
        NFTradPlus.BannerDelay = delay;
    }

    public static void SetRewardDelay(int delay)
    {
        NFTradPlus.RewardDelay = delay;
    }

    public static void SetInterstitialDelay(int delay)
    {
        NFTradPlus.InterstitialDelay = delay;
    }
}
