/*
 * Loads and shows an AdMob app-open (splash) ad for the framework's ad interface. initAd runs
 * once: it builds the full-screen and paid-event listeners, then either starts the SDK preloader
 * for this unit or registers a load callback and calls AppOpenAd.load. showAd(String) marks a show
 * request as Ad_Ready and shows at once if isReady passes. Otherwise onAdLoaded shows the ad when
 * it arrives, provided the request is still pending and the SDK was initialised at most 6 seconds
 * earlier. Dismissal or a failed show clears mAppOpenAd and hands off to tryLoadAd(0) so another
 * ad gets loaded.
 */
package com.nf.admob.ad;

import android.app.Activity;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.nf.ad.AdsStatus;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.admob.AdmobMgr;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import java.util.Date;

public class AdSplash extends AdInterface {
    private static final long COUNTER_TIME = 6L; //倒计时存活时间
    /**
     * Wall-clock milliseconds of the last successful load. It stays 0 until the first onAdLoaded,
     * so the 4-hour check in isAdAvailable fails before any load.
     */
    private long loadTime = 0; //用来判断要不要重新加载
    /**
     * Static, so it is shared by every AdSplash instance; set once the SDK reports the ad on
     * screen.
     */
    private static boolean isShowingAd = false; //是否在显示广告中
    private long secondsRemaining; //多久后消亡

    /**
     * These listeners are created lazily by initAdLoadCallback and fetchAd, then reused for every
     * load and show.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback; //加载完成的监听
    private FullScreenContentCallback fullScreenContentCallback; //开始播放/结束 监听
    OnPaidEventListener mOnPaidEventListener; //付费的监听

    //当前开屏广告方法
    private AppOpenAd mAppOpenAd;

    public AdSplash(Activity activity, NFAdParamUnit unit, int type) {
        super(activity, unit, type);
    }

    @Override
    public void initAd() {
        // Guards against running setup twice; mIsInit is set before the activity check so a
        // re-entrant call returns early.
        if (mIsInit) {
            return;
        }
        mIsInit = true;

        if (mActivity == null) {
            // Undo the flag so a later initAd call, once an activity exists, can retry setup.
            mIsInit = false;
            return;
        }

        mIsLoading = true;
        NFDebug.LogD("nf_admob", "Admob starts loading the splash screen advertisement.");

        //创建需要的监听
        fetchAd();

        // Preload mode leaves loading to the SDK preloader keyed by the unit id; manual mode needs
        // the load callback registered before loadAd passes it to AppOpenAd.load.
        if (AdmobMgr.getInstance().getIsPreload(this)) {
            //预加载
            initPreload();
        } else {
            //先创建完成的监听，准备加载广告
            initAdLoadCallback();
            //加载广告
            loadAd();
        }
    }

    /**
     * Prefers the ad source name of the adapter that filled the request, and falls back to the
     * mediation adapter class name when no loaded adapter info is present.
     */
    private void setNetworkName(AppOpenAd openAd) {
        ResponseInfo responseInfo = openAd.getResponseInfo();
        AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        if (loadedAdapterResponseInfo != null) {
            mNetworkName = loadedAdapterResponseInfo.getAdSourceName();
        } else {
            mNetworkName = responseInfo.getMediationAdapterClassName();
        }
    }


    private void initAdLoadCallback() {
        // Built only once, so repeated loads share one callback that writes into the same
        // mAppOpenAd and loadTime fields.
        if (loadCallback == null) {
            //监听加载完成的监听
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    //当 AppOpenAd 加载时，你可以用它来展示 广播
                    NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " screen advertisement loaded successfully.");

                    //拿到广播ad，来播放
                    mAppOpenAd = ad;
                    // Stamps the load time that isAdAvailable later compares against its 4-hour
                    // window.
                    loadTime = (new Date()).getTime();

                    setNetworkName(mAppOpenAd);

                    // Measured from SDK init in AdmobMgr, not from this request. For example, a
                    // load finishing 4500 ms after init is within 6000 and shows, but one at 7000
                    // ms does not.
                    long sdkLoadTime = new Date().getTime() - AdmobMgr.mInitSdkTime;
                    onAdSdkLoaded(mNetworkName);

                    // Ad_Ready here means showAd(String) asked for the ad before it was loaded, so
                    // the ad is shown now instead of waiting for a second request.
                    if (mAdStatus == AdsStatus.Ad_Ready) {
                        if (sdkLoadTime <= 6L * 1000) {
                            //6秒内播放广播
                            showAd();
                        } else {
                            //不播放广播
                            mAdStatus = AdsStatus.Ad_Close;
                            NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdLoaded timeout 5s");
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    //当广播加载失败时，展示失败
                    String errorCode = String.valueOf(loadAdError.getCode());
                    NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " screen advertisement failed to load, code:", errorCode);

                    // Reports the failure first, then hands a retry to tryLoadAd with argument 0.
                    onAdSdkLoadFailed(errorCode, loadAdError.getMessage());

                    //再尝试加载广播
                    tryLoadAd(0);
                }
            };
        }
    }

    /**
     * 播放状态监听
     */
    private void fetchAd() {
        if (fullScreenContentCallback == null) {
            fullScreenContentCallback = new FullScreenContentCallback() {
                // 当AppOpenAd全屏关闭时由AppOpenAd.show调用
                @Override
                public void onAdDismissedFullScreenContent() {
                    // 将引用设置为null，以便在加载可用的AppOpenAd之前显示
                    NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdDismissedFullScreenContent");
                    // Clearing the reference makes isAdAvailable false, so loadAd does not skip
                    // the next load.
                    mAppOpenAd = null;

                    onAdSdkClose(mNetworkName);
                    // 加载下一个应用程序打开广告。
                    tryLoadAd(0);
                }

                // 当AppOpenAd无法显示时由AppOpenAd.show调用
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // 将引用设置为null，以便在加载可用的AppOpenAd之前显示
                    String errorCode = String.valueOf(adError.getCode());
                    NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdFailedToShowFullScreenContent, code:", errorCode);

                    onSdkImpressionFailed(mNetworkName, errorCode, adError.getMessage());

                    // Same reset as on dismissal, so the failed ad is never shown again and loadAd
                    // will fetch a fresh one.
                    mAppOpenAd = null;

                    onAdSdkClose(mNetworkName);
                    // 加载下一个应用程序打开广告。
                    tryLoadAd(0);
                }

                // 当AppOpenAd显示为全屏内容时由AppOpenAd.show调用
                @Override
                public void onAdShowedFullScreenContent() {
                    // 粗略的设置为true
                    isShowingAd = true;
                    NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdShowedFullScreenContent");
                    // The impression is reported with a value of 0.0; the actual revenue reaches
                    // the framework separately through onPaidEvent.
                    onAdSdkImpression(mNetworkName, 0.0);
                }

            };
        }

        //支付的监听
        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onPaidEvent: ", mNetworkName);

                // AdMob reports value in micros; for example, 1,500,000 micros becomes 1.5
                // currency units.
                double value = adValue.getValueMicros() / 1000000.00;

                onAdSdkRevenue(mNetworkName, value);

                //广播收益走admobMgr
                AdmobMgr.Revenue(CallBackStatus.CALL_Revenue, mType, adValue, mAppOpenAd.getAdUnitId(), mNetworkName, mAppOpenAd.getResponseInfo(), mPlaceId);
            }
        };
    }

    /**
     * Returns early while a loaded ad is under 4 hours old, so repeated calls do not replace a
     * usable ad.
     */
    @Override
    public void loadAd() {
        //做广播加载
        if (isAdAvailable()) return;

        onLoad();

        // Loads against the application context with the shared loadCallback, which initAd
        // registers in the non-preload branch before calling loadAd.
        onLoadBefore();
        // 创建新的AppOpenAdLoadCallback以接收加载回调。
        AppOpenAd.load(mActivity.getApplication(), getAdUnitId(), getAdRequest(), loadCallback);

    }

    /**
     * 查看广播，是否在一定的时间内加载
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // For example, numHours 4 gives a 14,400,000 ms window; with loadTime still 0 the
        // difference is the whole epoch time, so the check is false.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3_600_000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Requires both a held ad and a load less than 4 hours old.
        return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }


    /**
     * AdRequests用于在AdView或AppOpenAd中加载广告。
     */
    private AdRequest getAdRequest() {
        // Plain request with no extras or targeting.
        return new AdRequest.Builder().build();
    }


    @Override
    public void showAd(String placeId) {
        // Ignores a second request while one is already showing.
        if (mAdStatus == AdsStatus.Ad_Show) {
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " is show");
            return;
        }
        // Marks the request as pending. If the ad is not ready yet, onAdLoaded sees Ad_Ready and
        // shows it later.
        mAdStatus = AdsStatus.Ad_Ready;

        onAdShow();

        boolean isReady = isReady();
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " showAd ", NFDebug.LogStr(isReady));

        if (isReady) {
            onAdShowReady();

            showAd();
        } else {
            // Status stays Ad_Ready here, which keeps the request pending for onAdLoaded.
            NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " showAd: The Splash ad wasn't ready yet.");
        }
    }

    /**
     * Sets Ad_Show synchronously, before the posted task runs, so a second showAd(String) call in
     * between is rejected.
     */
    @Override
    protected void showAd() {
        // 显示广播之前将父活动传递给AppOpenAd.show。
        mAdStatus = AdsStatus.Ad_Show;

        // In preload mode the ad is taken from the preloader queue just before showing, replacing
        // any previous mAppOpenAd, and the network name is refreshed from it.
        if (AdmobMgr.getInstance().getIsPreload(this)) {
            //播放前，重新获取播放id
            mAppOpenAd = AppOpenAdPreloader.pollAd(getAdUnitId());

            setNetworkName(mAppOpenAd);
        }

        // Attaching the listeners and calling show happen on the main thread through the GameEntry
        // handler; both listeners are set before show so its callbacks reach them.
        GameEntry.Handler().postMain(() -> {
            if (fullScreenContentCallback != null) {
                mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            }
            if (mOnPaidEventListener != null) {
                mAppOpenAd.setOnPaidEventListener(mOnPaidEventListener);
            }

            mAppOpenAd.show(mActivity);


        });
    }

    /********************************预加载广播************************************/

    @Override
    public boolean isReady(int type, String placeId) {
        //加载
        onInitLoad();

        // Calls onInitLoad first. In preload mode readiness is whatever the preloader reports for
        // this unit id; otherwise the ad must be loaded and fresh, and a reload is requested
        // before returning false.
        if (AdmobMgr.getInstance().getIsPreload(this)) {
            //预加载广播
            return AppOpenAdPreloader.isAdAvailable(getAdUnitId());
        } else {
            //是否加载完成，且广播可以播放
            if (mIsLoaded && isAdAvailable()) {
                return true;
            }
            //重新加载广播 0秒后
            tryLoadAd(0);
            return false;
        }
    }

    private void createTimer(long seconds) {
        CountDownTimer countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                secondsRemaining = (millisUntilFinished / 1000) + 1;
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " App is done loading in: " + secondsRemaining);
            }

            public void onFinish() {
                secondsRemaining = 0;
                NFDebug.LogD("nf_admob", "Splash Done.");
            }
        };
        countDownTimer.start();
    }

    /**
     * 预加载广播
     */
    private void initPreload() {
        // The preload callbacks only log. The preloader is started under the unit id with a buffer
        // of getPreloadCount ads, and isReady and showAd later query and poll that same id.
        PreloadCallbackV2 callback = new PreloadCallbackV2() {
            @Override
            public void onAdPreloaded(@NonNull String preloadId, @NonNull ResponseInfo responseInfo) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdPreloaded: preloadId ：", preloadId, ", responseInfo:", NFDebug.LogStr(responseInfo));
            }

            @Override
            public void onAdsExhausted(@NonNull String preloadId) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdsExhausted: preloadId ：", preloadId);
            }

            @Override
            public void onAdFailedToPreload(@NonNull String preloadId, @NonNull AdError adError) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdFailedToPreload: preloadId：", preloadId, ", adError:", adError.getMessage());
            }
        };
        //重写一个预加载方法配置
        PreloadConfiguration configuration = new PreloadConfiguration.Builder(getAdUnitId())
                .setBufferSize(getPreloadCount())
                .build();
        //添加进来，准备预加载
        AppOpenAdPreloader.start(getAdUnitId(), configuration, callback);


    }


}
