package com.nf.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson2.JSONObject;
import com.nf.ad.data.AdParam;
import com.nf.analytics.FBBase;
import com.nf.cinterface.CallBackAlert;
import com.nf.common.core.R;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;
import com.nf.view.alertWindow.NFAlertWindow;
import com.nf.view.debug.DebugView;
import com.nf.view.debug.DraggableLogView;
import com.nf.view.privacy.PrivacyDialog2;

/**
 * Draws the splash image, loading overlay, web dialog, upgrade alert and debug views on top of the
 * message handling.
 */
public class ActivityMgr_View extends ActivityMgr_Handler {
    View mLoadingLayout;
    PrivacyDialog2 mPrivacyDialog2;

    protected ImageView mImageView = null;

    /**
     * Inflates the main layout over the activity content. The splash image always ends up hidden,
     * even after an exception, and only showSplash makes it visible.
     */
    public void renderView() {
        try {
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            fl.gravity = Gravity.CENTER_HORIZONTAL;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.nf_main_activity, null);
            if (view != null) {
                getActivity().addContentView(view, fl);
                mImageView = getActivity().findViewById(R.id.imageView);
                if (mImageView != null) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (mSplashResId != 0 && mImageView != null) {
                    // Marks the resource as applied so showSplash does not set it again.
                    isSetSplash = true;
                    mImageView.setImageResource(mSplashResId);
                }

                showDebugViewButton(true);
            }

            if (NFDebug.IsDebug()) {
                initDebugView();
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
    }

    //设置默认背景图资源ID
    public void setSplashResId(int resId) {
        // Clearing the flag makes the next showSplash apply the new resource.
        isSetSplash = false;
        mSplashResId = resId;
    }

    /**
     * Shows the splash image, then requests an ad 800 ms later through message 1004. The ad type
     * is 15 when the user flag is set and the star favor adapter exists, and 7 by default. It is
     * 14, with the interstitial place id, when the user flag is off and splash ads are disabled.
     */
    public void showSplash(int type, long spaceTime) {
        if (!mShowSplash) {
            return;
        }
        if (lib_ad_int_open) {
            if (isShowSplashAd(spaceTime)) {
                String cpId = GameEntry.ConfigService().getOtherString("lib_ad_splash_place_id");
                int adType = 7;
                if (GameEntry.UserMgr().getIsOpenSplash()) {
                    if (GameEntry.Adapter().getBase("nf_star_favor_splash") != null) {
                        adType = 15;
                    }
                } else {
                    if (!GameEntry.ConfigService().getOtherBool("lib_ad_open_splash")) {
                        cpId = GameEntry.ConfigService().getOtherString("lib_ad_int_place_id");
                        adType = 14;
                    }
                }

                showSplash();
                AdParam adParam = AdParam.Create();
                adParam.mCpPlaceId = cpId;
                adParam.mType = adType;
                adParam.mValue = 0;
                // Ownership of adParam passes to the message, and the 1004 handler recycles it.
                GameEntry.Handler().sendMessageDelayedObj(1004, adParam, 800);
            }
        }
    }

    public void showSplashAndResId(int splashResId) {
        setSplashResId(splashResId);
        showSplash();
    }

    public void showSplash() {
        if (mImageView != null && getActivity() != null) {
            GameEntry.Handler().postMain(() -> {
                if (!isSetSplash) {
                    isSetSplash = true;
                    mImageView.setImageResource(mSplashResId);
                }
                setSplashVisible(true);
            });
        }
    }

    public void closeSplash() {
        if (mImageView != null && getActivity() != null) {
            GameEntry.Handler().postMain(() -> setSplashVisible(false));
        }
    }

    @Override
    public void closeSplash(long delayMillis) {
        super.closeSplash(delayMillis);
        if (mImageView != null && mImageView.getVisibility() == View.VISIBLE) {
            GameEntry.Handler().sendEmptyMessageDelayed(1003, delayMillis);
        }
    }

    @Override
    public void setSplashVisible(boolean isShow) {
        super.setSplashVisible(isShow);
        if (mImageView != null) {
            if (isShow) {
                NFDebug.LogD("nf_common", "Show ImageView");
                mImageView.setVisibility(View.VISIBLE);
            } else {
                NFDebug.LogD("nf_common", "Close ImageView");
                mImageView.setVisibility(View.GONE);
            }
        }
    }

    //设置启动页开启状态
    public void setShowSplashStatus(boolean isShow) {
        mShowSplash = isShow;
    }

    /**
     * Runs when the app returns after spaceTime. Nothing happens while ads are blocked or when
     * there is no nf_ad adapter, and in that case the resume callback is skipped too. The splash
     * is also skipped while a URL launched by startActivityUrl is open.
     */
    public void enterBackground(long spaceTime) {
        if (GameEntry.UserMgr().getAdBlockingStatus()) {
            NFDebug.LogD("nf_common", "Check the ad removal status.");
            return;
        }
        if (GameEntry.Adapter().getAdBase("nf_ad") != null) {
            if (mShowSplash && !mOnStartActivityUrl) {
                if (GameEntry.ConfigService().getOtherBool("lib_ad_open_splash")) {
                    if (isShowSplashAd(spaceTime)) {
                        AdParam adParam = AdParam.Create();
                        adParam.mCpPlaceId = GameEntry.ConfigService().getOtherString("lib_ad_splash_place_id");
                        adParam.mType = 7;
                        adParam.mValue = 0;
                        if (!GameEntry.AdManager().showConfigAd(adParam)) {
                            // 没有广告，关闭启动页
                            closeSplash(500);
                        }
                        // The ad call here is synchronous, so the param is recycled right away
                        // rather than handed to a message.
                        adParam.Recycle();
                    }
                } else {
                    showSplash(2, spaceTime);
                }
            }
            if (mResumeCallBack != null) {
                mResumeCallBack.onCallBack(null);
            }
        }
    }

    /**
     * The configured value is multiplied by 1000, and 0 falls back to 1000. For example, 2.5 gives
     * 2500, so a spaceTime of 3000 returns true and 2000 returns false.
     */
    public boolean isShowSplashAd(long spaceTime) {
        double dTime = FBBase.GetDouble(ParamValues.FB_LOCK_SCREEN_TIME);
        long lTime = dTime != 0 ? (long) (dTime * 1000) : 1000;
        return spaceTime >= lTime;
    }

    public void showLoadingView() {
        if (getActivity() == null)
            return;
        // The layout is inflated and added only once. Later calls just make it visible again.
        GameEntry.Handler().postMain(() -> {
            if (mLoadingLayout == null) {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                fl.gravity = Gravity.CENTER_HORIZONTAL;
                mLoadingLayout = LayoutInflater.from(getActivity()).inflate(R.layout.nf_ad_loading_activity, null);
                if (mLoadingLayout != null) {
                    getActivity().addContentView(mLoadingLayout, fl);
                }
            } else {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoadingView() {
        if (getActivity() == null)
            return;
        GameEntry.Handler().postMain(() -> {
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    public void startActivityUrl(String strUrl) {
        try {
            // Set before posting so that enterBackground does not show a splash when the user
            // comes back from the opened URL.
            mOnStartActivityUrl = true;
            GameEntry.Handler().postMain(() -> {
                Uri uri = Uri.parse(strUrl);
                setActivityResultLauncher(new Intent(Intent.ACTION_VIEW, uri), Activity.RESULT_OK);
            });
        } catch (ActivityNotFoundException e) {
            mOnStartActivityUrl = false;
            NFDebug.LogE("nf_common", e);
        }
    }

    public void openWebViewUrl(String strUrl, String title) {
        try {
            GameEntry.Handler().postMain(() -> {
                // The dialog is kept between calls until sure is clicked. After that it is dropped
                // and fetched again from GameEntry.
                if (mPrivacyDialog2 == null) {
                    mPrivacyDialog2 = GameEntry.PrivacyDialog2();
                }
                mPrivacyDialog2.showDialog(
                        getActivity(),
                        strUrl,
                        title,
                        new CallBackAlert() {
                            @Override
                            public void onClickSure() {
                                mPrivacyDialog2 = null;
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        });

            });
        } catch (ActivityNotFoundException e) {
            NFDebug.LogE("nf_common", e);
            startActivityUrl(strUrl);
        }
    }

    public void setInspectorButton(boolean isShow) {
        NFDebug.IsDebug();
    }

    protected void showAdInspector() {
    }

    public void customUpgrade() {
        GameEntry.Handler().postMain(this::customUpgradeAlert);
    }

    /**
     * Builds the upgrade alert from remote JSON. A missing or malformed value ends in the catch,
     * and no alert is shown.
     */
    private void customUpgradeAlert() {
        String jsonString = FBBase.GetStrValue(ParamValues.FB_APP_UPDATE_INFO);
        try {
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            String content = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            String sureBtnTitle = jsonObject.getString(ParamValues.AppUpgradeSureBtnTitle);
            String cancelTitle = jsonObject.getString(ParamValues.AppUpgradeCancelTitle);
            boolean forceUpdate = jsonObject.getBooleanValue(ParamValues.AppUpgradeForceUpdate);
            String url = jsonObject.getString("url");

            NFAlertWindow.ShowCustomAlert(
                    new NFAlertWindow.NFAlertBuilder()
                            .title(title)
                            .content(content)
                            .context(getActivity())
                            .sureBtnTitle(sureBtnTitle)
                            .cancelBtnTitle(cancelTitle)
                            .onlyBtn(forceUpdate)
                            .sureClose(false)
                            .cancelClose(true)
                            .callBackAlert(new CallBackAlert() {
                                @Override
                                public void onClickSure() {
                                    // An empty url makes the sure button do nothing.
                                    if (!TextUtils.isEmpty(url)) {
                                        GameEntry.ActivityMgr().startActivityUrl(url);
                                    }
                                }

                                @Override
                                public void onClickCancel() {
                                }
                            })
            );
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

    /**
     * Only acts in debug builds and requires the main layout to be already added.
     */
    public void showDebugViewButton(boolean isShow) {
        if (NFDebug.IsDebug()) {
            Button imageViewButton = getActivity().findViewById(R.id.showDebugView);
            if (imageViewButton != null) {
                imageViewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameEntry.ActivityMgr().showDebugView(true);
                    }
                });
                if (isShow) {
                    imageViewButton.setVisibility(View.VISIBLE);
                } else {
                    imageViewButton.setVisibility(View.GONE);
                }
            }
        }
    }

    DebugView debugView;
    View debugViewLayout;
    DraggableLogView draggableLogView;

    /**
     * Both debug views start hidden. The draggable log view is registered as the log window.
     */
    private void initDebugView() {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER_HORIZONTAL;
        debugViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.nf_debug_view, null);
        if (debugViewLayout != null) {
            getActivity().addContentView(debugViewLayout, fl);
            debugView = getActivity().findViewById(R.id.debug_view);
            draggableLogView = getActivity().findViewById(R.id.nf_draggable_log_view);
            GameEntry.SetLogWindowManager(draggableLogView);
            debugViewLayout.setVisibility(View.GONE);
            debugView.setVisibility(View.GONE);
        }
    }

    public void showDebugView(boolean isShow) {
        try {
            // The debug view is created lazily when renderView did not create it.
            if (debugView == null) {
                initDebugView();
            }
            if (debugView != null) {
                if (isShow) {
                    debugViewLayout.setVisibility(View.VISIBLE);
                    debugView.setVisibility(View.VISIBLE);
                    // The debug data is refreshed each time the view is shown.
                    debugView.performData();
                } else {
                    debugViewLayout.setVisibility(View.GONE);
                    debugView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }
}
