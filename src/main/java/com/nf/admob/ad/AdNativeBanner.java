/*
 * Loads one AdMob native ad and shows it as a banner inside containers found in the host activity:
 * type 8 uses an outer and an inner container, and type 9 uses one top container for both roles.
 * initAd finds and sizes the containers, then builds the listeners and the reusable ad view in
 * InitCallback before it requests an ad. The loaded-ad callback keeps the newest NativeAd and
 * destroys the previous one. If a show was already requested, that callback shows the new ad at
 * once. Failures, closes and each shown ad lead back to tryLoadAd, and mNativeAd is the state
 * shared by the callbacks, isReady, showAd and onDestroy.
 */
package com.nf.admob.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nf.ad.AdsStatus;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.NFAdParamUnit;
import com.nf.admob.AdmobMgr;
import com.nf.common.core.R;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.util.AppInfoUtil;
import com.nf.util.DeviceUtil;
import com.nf.util.debug.NFDebug;

import java.util.Objects;

public class AdNativeBanner extends AdInterface
{

    /**
     * Holds the ad currently available for display. onNativeAdLoaded replaces it after destroying
     * the old one, and onDestroy clears it. isReady reports true only while it is non-null.
     */
    private NativeAd mNativeAd;
    /**
     * bgContainer is the view whose visibility shows or hides the banner, and
     * nativeBannerContainer receives mAdView. For type 9 both point at the same view. Any other
     * type leaves both null, so loadAd never sends a request.
     */
    ViewGroup nativeBannerContainer, bgContainer;
    /**
     * Inflated once in InitCallback and reused for every ad. It stays null if inflation throws,
     * and then showAd only makes the container visible.
     */
    NativeAdView mAdView;

    NativeAd.OnNativeAdLoadedListener mOnNativeAdLoadedListener;
    AdListener mAdListener;
    OnPaidEventListener mOnPaidEventListener;

    public AdNativeBanner(Activity activity, NFAdParamUnit unit, int type)
    {
        super(activity, unit, type);
    }

    @Override
    public void initAd() {
        // The flag is set before the activity check and reset when there is no activity, so a
        // later call can still initialise.
        if (mIsInit) {
            return;
        }
        mIsInit = true;
        if (mActivity == null) {
            mIsInit = false;
            return;
        }
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType)," init");
        if (mType == 8) {
            bgContainer = mActivity.findViewById(R.id.ad_native_banner);
            nativeBannerContainer = mActivity.findViewById(R.id.ad_native_banner1);
        } else if (mType == 9) {
            bgContainer = nativeBannerContainer =  mActivity.findViewById(R.id.native_container_top);
        }

        // Both containers start hidden until an ad is shown. The outer height is the configured
        // banner height plus 2 dp, and the inner height is the configured height. For example, a
        // resource value of 60 gives 62 dp outside and 60 dp inside, both converted with dip2px.
        if (bgContainer != null) {
            bgContainer.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bgContainer.getLayoutParams();
            params.height = DeviceUtil.dip2px(mActivity, AppInfoUtil.GetResInt(com.nf.admob.R.integer.lib_native_banner_height) + 2);
            params = (ViewGroup.MarginLayoutParams) nativeBannerContainer.getLayoutParams();
            params.height = DeviceUtil.dip2px(mActivity, AppInfoUtil.GetResInt(com.nf.admob.R.integer.lib_native_banner_height));
        }

        // The listeners must exist before loadAd, because createNativeBanner hands them to the
        // AdLoader.
        InitCallback();
        loadAd();
    }

    /**
     * Prefers the ad source name of the adapter that filled the request and falls back to the
     * mediation adapter class name. If the ad has no response info, the previous name is kept.
     */
    private void setNetworkName(NativeAd ad) {
        ResponseInfo responseInfo = ad.getResponseInfo();
        if (responseInfo != null) {
            AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if (loadedAdapterResponseInfo != null) {
                mNetworkName = loadedAdapterResponseInfo.getAdSourceName();
            } else {
                mNetworkName = responseInfo.getMediationAdapterClassName();
            }
        }
    }

    private void InitCallback()
    {
        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onPaidEvent: ", mNetworkName);
                // Revenue is reported only while an ad with response info is held, since
                // AdmobMgr.Revenue is given that response info.
                if (mNativeAd != null && mNativeAd.getResponseInfo() != null) {
                    // Converts micros to currency units, so 1,500,000 micros becomes 1.5.
                    double rev = adValue.getValueMicros() / 1E06;
                    onAdSdkRevenue(mNetworkName, rev);
                    AdmobMgr.Revenue(CallBackStatus.CALL_Revenue, mType, adValue, getAdUnitId(), mNetworkName, mNativeAd.getResponseInfo(), mPlaceId);
                }
            }
        };

        try
        {
            mAdView = (NativeAdView) mActivity.getLayoutInflater().inflate(com.nf.admob.R.layout.admob_native_banner_unified, null);
        } catch (Exception e)
        {
            NFDebug.LogE("nf_admob", e);
        }

        mOnNativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                setNetworkName(nativeAd);
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onNativeAdLoaded: ", mNetworkName, " ad loaded successfully");
                // The load is reported to the base class even when the ad is discarded just below
                // because the activity is going away.
                onAdSdkLoaded(mNetworkName);
                // If this callback occurs after the activity is destroyed, you must call
                // destroy and return or you may get a memory leak.
                if (mActivity.isDestroyed() || mActivity.isFinishing() || mActivity.isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                }
                mNativeAd = nativeAd;
                mNativeAd.setOnPaidEventListener(mOnPaidEventListener);

                AdmobMgr.AddListener(CallBackStatus.CALL_AD_LOADED, mType, mPlaceId, "");
                // showAd sets Ad_Ready before checking readiness, so a show requested before any
                // ad arrived, or a banner already on screen (Ad_Show), takes this new ad straight
                // into the view.
                if (mAdStatus == AdsStatus.Ad_Ready || mAdStatus == AdsStatus.Ad_Show)
                {
                    showAd("");
                }
            }
        };

        mAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdLoaded：", mNetworkName);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                String code = String.valueOf(adError.getCode());
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdLoadFailed: ", mNetworkName, " failed, code :", code, ", msg : ", adError.getMessage());
                onAdSdkLoadFailed(code, adError.getMessage());
                // A failed request goes back through tryLoadAd with 0, the same call that
                // onAdClosed makes.
                tryLoadAd(0);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when an ad receives a click event.
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdClicked: ", mNetworkName);
                onAdSdkClick(mNetworkName);

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when an ad closes.
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdClosed: ", mNetworkName);
                tryLoadAd(0);
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded for an ad.
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdImpression: ", mNetworkName);
                // Impressions are reported with a value of 0, because the actual revenue arrives
                // separately through onPaidEvent.
                onAdSdkImpression(mNetworkName, 0D);
            }

            @Override
            public void onAdOpened()
            {
                // Code to be executed when an ad opens an overlay that covers the screen.
                NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " onAdOpened");
            }
        };
    }

    private void createNativeBanner() {
        try {
            // The base hooks run in this order before the request is built. Any exception while
            // building or sending is logged and swallowed, so no load callback follows it.
            onLoad();
            onLoadBefore();
            AdLoader.Builder builder = new AdLoader.Builder(mActivity, getAdUnitId());
            builder.forNativeAd(mOnNativeAdLoadedListener);
            AdLoader adLoader = builder.withAdListener(mAdListener).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e)
        {
            NFDebug.LogE("nf_admob", e);
        }
    }

    /**
     * The headline and call-to-action views are required, and requireNonNull throws if the layout
     * lacks them. A missing body keeps its space (INVISIBLE), while a missing icon collapses
     * (GONE). setNativeAd comes last so the views are registered before the ad is attached.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView)
    {
        if (adView == null) { return; }
        adView.setHeadlineView(adView.findViewById(com.nf.admob.R.id.native_banner_headline));
        adView.setBodyView(adView.findViewById(com.nf.admob.R.id.native_banner_body));
        adView.setCallToActionView(adView.findViewById(com.nf.admob.R.id.native_banner_call_to_action));
        adView.setIconView(adView.findViewById(com.nf.admob.R.id.native_banner_app_icon));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        // A body view is optional. It is hidden when the ad has no body, and it is made visible
        // and filled otherwise.
        if (nativeAd.getBody() == null && adView.getBodyView() != null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else
        {
            if (adView.getBodyView() != null)
            {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView()))
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    @Override
    public void loadAd()
    {
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " start loadAd!");
        // No request is sent when initAd found no container, for example for a type other than 8
        // or 9.
        if (bgContainer != null) {
            createNativeBanner();
        }
    }

    @Override
    public void showAd(String placeId)
    {
        NFDebug.LogD("nf_admob", NFDebug.LogAdType(mType), " showAd!" + mIsLoaded);

        // The status is set before the readiness check so that, if no ad is held yet, a later load
        // shows it automatically. An empty placeId keeps the previous mPlaceId.
        mAdStatus = AdsStatus.Ad_Ready;
        if (!placeId.isEmpty())
        {
            mPlaceId = placeId;
        }
        onAdShow();
        if (isReady()) {
            mAdStatus = AdsStatus.Ad_Show;
            if (mActivity != null && bgContainer != null && nativeBannerContainer != null) {
                onAdShowReady();

                // View work is posted to the main thread. removeAllViews clears the previous copy
                // of the reused mAdView from this container before adding it again, and tryLoadAd
                // with 30000 is called after each display.
                GameEntry.Handler().postMain(() -> {
                    if (mAdView != null) {
                        populateNativeAdView(mNativeAd, mAdView);
                        nativeBannerContainer.removeAllViews();
                        nativeBannerContainer.addView(mAdView);
                    }
                    bgContainer.setVisibility(View.VISIBLE);
                    tryLoadAd(30000);
                });
            }

            AdmobMgr.AddListener(CallBackStatus.CALL_AD_SHOW, mType, mPlaceId, "");
        }
        else
        {
            // When nothing is ready, this ad object is passed to AdmobMgr.changeScene instead of
            // being shown.
            AdmobMgr.getInstance().changeScene(this);
        }
    }

    @Override
    public boolean isReady(int type, String placeId)
    {
        // onInitLoad runs on every readiness query. The answer depends only on mNativeAd, and type
        // and placeId are ignored.
        onInitLoad();
        return mNativeAd != null;
    }

    @Override
    public void closeAd()
    {
        // The hide and the close notification happen only if the banner is showing. The status
        // becomes Ad_Close in every case, so a pending show request is cancelled and the next
        // loaded ad is not shown automatically.
        if (mAdStatus == AdsStatus.Ad_Show)
        {
            onAdClose();
            GameEntry.Handler().postMain(() -> {
                if (bgContainer != null)
                {
                    bgContainer.setVisibility(View.GONE);
                }
            });
            AdmobMgr.AddListener(CallBackStatus.CALL_CLOSE, mType, mPlaceId, "");
        }
        mAdStatus = AdsStatus.Ad_Close;
    }

    @Override
    public void onDestroy() {
        // Only the held ad is released here. mAdView and the containers are left as they are.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

}
