/*
 * Central manager for the game activity, keeping it only by weak reference. It sends lifecycle
 * events, new intents and activity results to the registered adapters, handles Handler messages by
 * their what code, and runs the splash-image and splash-ad flow, the loading overlay, URL and
 * web-dialog opening, the upgrade alert and the debug views. onCreate must come first, because it
 * stores the activity and callbacks, initialises adapters and schedules messages 1000, 6100 and
 * sometimes 6401. renderView must come next, because the splash methods do nothing until it has
 * found mImageView. State shared across calls includes mRequestCode, the not-enter-background
 * flag, mOnStartActivityUrl and mShowSplash.
 */
package com.nf.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson2.JSONObject;
import com.nf.ad.base.AdBase;
import com.nf.ad.data.AdParam;
import com.nf.adapter.NFBaseAdapter;
import com.nf.adapter.VersionAdapter;
import com.nf.analytics.FBBase;
import com.nf.cinterface.CBMessage;
import com.nf.cinterface.CallBackAlert;
import com.nf.cinterface.CallBackObj;
import com.nf.common.core.R;
import com.nf.constant.ActivityStatus;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.pay.PayBase;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;
import com.nf.view.alertWindow.NFAlertWindow;
import com.nf.view.debug.DebugView;
import com.nf.view.debug.DraggableLogView;
import com.nf.view.privacy.PrivacyDialog2;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ActivityMgr extends VersionAdapter {

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    protected Application mApplication;

    private ActivityResultLauncher<Intent> mActivityResultLauncher;
    /**
     * Weak reference, so this manager never keeps the activity alive; getActivity returns null
     * before setActivity is called or after the activity is collected.
     */
    private WeakReference<Activity> mActivity;

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        if (mActivity != null) {
            return mActivity.get();
        }
        return null;
    }

    protected CBMessage mHandleMessage;
    protected CallBackObj mResumeCallBack;

    /**
     * 0 means no splash image has been set; isSetSplash records whether the current resource is
     * already applied to the ImageView.
     */
    protected int mSplashResId;
    protected boolean isSetSplash;
    protected boolean mShowSplash = true;
    /**
     * True from startActivityUrl until the next onResume; while true, enterBackground shows no
     * splash.
     */
    protected boolean mOnStartActivityUrl = false;
    /**
     * Set in onCreate when an interstitial place id is configured; showSplash(int, long) does
     * nothing unless it is true.
     */
    protected boolean lib_ad_int_open = false;
    protected ActivityStatus mActivityStatus = ActivityStatus.Resume;
    /**
     * -1 means no tracked launch; set by setActivityResultLauncher and matched in
     * onActivityResult.
     */
    protected int mRequestCode = -1;

    public void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher) {
        mActivityResultLauncher = launcher;
    }

    public ActivityResultLauncher<Intent> getActivityResultLauncher() {
        return mActivityResultLauncher;
    }

    /**
     * While true, ActivityLifecycleObserver ignores pauses; setActivityResultLauncher sets it
     * before each launch, and the Play Games result branch clears it.
     */
    private boolean mIsNotEnterBackground = false;

    public void setNotEnterBackground(boolean v) {
        mIsNotEnterBackground = v;
    }

    public boolean getNotEnterBackground() {
        return mIsNotEnterBackground;
    }


    //地区判断后调用，一般不会重载
    public void onCompliance() {
        // Debug logging follows the logcat switch, and the library version is logged only when it
        // is on.
        if (NFDebug.IsLogcat()) {
            NFDebug.SetDebug(true);
            logVersionName("nf_common", "com.nf.common.lib.BuildConfig");
        } else {
            NFDebug.SetDebug(false);
        }
    }


    public void onStart() {
        // Unlike onResume and onPause, this loop has no try block, so an exception from one
        // adapter propagates to the caller and skips the adapters after it.
        for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
            NFDebug.LogD("nf_common", "app onStart ", adapter.getKey());
            adapter.getValue().onStart();
        }
    }

    public void onResume() {
        mActivityStatus = ActivityStatus.Resume;
        GameEntry.RBI().onResume();
        // The try wraps the whole loop, so if one adapter throws, the adapters after it get no
        // onResume for this event.
        try {
            for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
                NFDebug.LogD("nf_common", "app onResume ", adapter.getKey());
                adapter.getValue().onResume();
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", new Exception("Activity onResume " + e.getMessage()));
        }

        // Clears the URL-launch mark on return, so later background returns can show the splash
        // again.
        if (mOnStartActivityUrl) {
            mOnStartActivityUrl = false;
        }

    }

    public void onPause() {
        mActivityStatus = ActivityStatus.Pause;
        GameEntry.RBI().onPause();
        try {
            for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
                NFDebug.LogD("nf_common", "app onPause ", adapter.getKey());
                adapter.getValue().onPause();
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", new Exception("Activity onPause " + e.getMessage()));
        }

    }

    public void onStop() {
        mActivityStatus = ActivityStatus.Stop;
        for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
            adapter.getValue().onStop();
        }
    }

    public void onAttachedToWindow() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                if (activity.getWindow() != null) {
                    // Keeps the screen on while this activity's window is shown.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

    public void onNewIntent(Intent intent) {
        NFBaseAdapter adapterBase = GameEntry.Adapter().getBase("nf_fcm");
        if (adapterBase != null) {
            adapterBase.onNewIntent(intent);
        }

        // The cast assumes the adapters stored under these keys are PayBase; another type would
        // throw ClassCastException.
        PayBase payBase = (PayBase) GameEntry.Adapter().getBase("nf_ru_store_pay");
        if (payBase != null) {
            payBase.onNewIntent(intent);
        }

        payBase = (PayBase) GameEntry.Adapter().getBase("nf_xsolla_pay");
        if (payBase != null) {
            payBase.onNewIntent(intent);
        }
        handleIntent(intent, 1);
    }


    /**
     * Results come from ActivityBase with their real code on the old path (DUKPAY, UPDATE) or with
     * 0 from the launcher path. The update branch matches the argument. The Play Games branch
     * matches mRequestCode: a launch with NF_LEADERBOARD (9004) comes back as code 0, matches the
     * stored 9004, the games adapter receives 9004, and the stored code resets to -1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NFDebug.LogD("nf_common", "OnActivityResult requestCode:", NFDebug.LogStr(requestCode), ";resultCode:", NFDebug.LogStr(resultCode));

        if (requestCode == ActivityCode.UPDATE_REQUEST_CODE) {
            NFBaseAdapter adapter = GameEntry.Adapter().getBase("nf_google_play_core");
            if (adapter != null) {
                adapter.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (mRequestCode == ActivityCode.NF_SAVED_GAMES
                || mRequestCode == ActivityCode.NF_Achievements
                || mRequestCode == ActivityCode.NF_LEADERBOARD
                || mRequestCode == ActivityCode.NF_ALL_LEADERBOARD) {
            NFBaseAdapter adapter = GameEntry.Adapter().getBase("nf_google_play_games");
            if (adapter != null) {
                adapter.onActivityResult(mRequestCode, resultCode, data);
            }
            mRequestCode = -1;

            GameEntry.ActivityMgr().setNotEnterBackground(false);
        }

        // The DukPay adapter receives every result that reaches this method, whatever its code.
        NFBaseAdapter adapter = GameEntry.Adapter().getBase("nf_dukpay_pay");
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void onDestroy() {
        try {
            NFDebug.LogD("app onDestroy");

            try {
                for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
                    NFDebug.LogD("nf_common", "app onDestroy ", adapter.getKey());
                    adapter.getValue().onDestroy();
                }
            } catch (Exception e) {
                NFDebug.LogE("nf_common", new Exception("activity onDestroy " + e.getMessage()));
            }
            // The adapter map is emptied after every adapter has had onDestroy, so later lifecycle
            // calls reach no adapter.
            GameEntry.Adapter().getBaseAdapters().clear();
            GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", "activity service onDestroy");

        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }

    }

    public void setActivityResultLauncher(Intent intent, int requestCode) {
        setActivityResultLauncher(intent, false, requestCode);
    }

    /**
     * mRequestCode is stored before anything launches, even when nothing can launch because the
     * launcher or activity is missing. Launcher results return through
     * ActivityBase.myOnActivityResult with code 0. Otherwise -1 means a plain startActivity with
     * no result, and any other code comes back through ActivityBase.onActivityResult.
     */
    public void setActivityResultLauncher(Intent intent, boolean isUseFragmentLauncher, int requestCode) {
        mRequestCode = requestCode;
        if (isUseFragmentLauncher) {
            if (mActivityResultLauncher != null) {
                GameEntry.ActivityMgr().setNotEnterBackground(true);
                mActivityResultLauncher.launch(intent);
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                if (requestCode == -1) {
                    GameEntry.ActivityMgr().setNotEnterBackground(true);
                    activity.startActivity(intent);
                } else {
                    GameEntry.ActivityMgr().setNotEnterBackground(true);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    public ActivityStatus activityStatus() {
        return mActivityStatus;
    }

    public void myHandleMessage(Message msg) {
        // Codes come from this class's own scheduling (1000 and 6100 from onCreate, 6401 on a
        // notification launch, 1003 from closeSplash(long), 1004 from showSplash(int, long)) or
        // from other services; codes not listed fall to the host callback and the ad routing
        // below.
        switch (msg.what) {
            case 1000:
                GameEntry.Adapter().initPush();
                break;
            case 1008:
                GameEntry.ConfigService().findConfigErrorLog();
                break;
            case 6000:
                break;
            case 6401:
                NFBaseAdapter nfBaseAdapter = GameEntry.Adapter().getBase("nf_fcm");
                if (nfBaseAdapter != null) {
                    nfBaseAdapter.handlePushData(true);
                }
                break;
            case 6100:
                GameEntry.Adapter().initGooglePlayCoreManager();
                break;
            case 6602:
            case 6603:
                PayBase payBase = GameEntry.Adapter().getPayBase();
                if (payBase != null) {
                    payBase.myHandleMessage(msg);
                }
                break;
            case 1003:
                setSplashVisible(false);
                break;
            case 1002:
                setSplashVisible(true);
                break;
            case 1004: {
                // Type 15 only emits the StarFavor splash event; other types try the configured
                // ad, and if none is shown the splash closes after 500 ms. The param is detached
                // from the message and recycled afterwards, so it must not be used after this
                // case.
                AdParam adParam = (AdParam) msg.obj;
                if (adParam.mType == 15) {
                    GameEntry.Event().push(EventTrack.StarFavorSplash, "ShowAd", null);
                } else {
                    if (!GameEntry.AdManager().showConfigAd(adParam)) {
                        // 没有广告，关闭启动页
                        closeSplash(500);
                    }
                }
                msg.obj = null;
                adParam.Recycle();
                break;
            }
            default:
                if (mHandleMessage != null) {
                    mHandleMessage.onCallBack(msg);
                }
                // Ad messages are codes 190000–199999 plus 8003, after the host callback has seen
                // them. A Bundle Type of 201–204 goes to nf_odeeo and anything else, including a
                // missing Type read as 0, goes to nf_ad: for example, what 190005 with Type 202
                // goes to nf_odeeo.
                if ((msg.what >= 190000 && msg.what < 200000) || msg.what == 8003) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        int type = data.getInt("Type");
                        AdBase adBase;
                        if (type >= 201 && type <= 204) {
                            adBase = GameEntry.Adapter().getAdBase("nf_odeeo");
                        } else {
                            adBase = GameEntry.Adapter().getAdBase("nf_ad");
                        }
                        if (adBase != null) {
                            adBase.myHandleMessage(msg);
                        }
                    }
                }
        }
    }

    /*
     * Draws the splash image, loading overlay, web dialog, upgrade alert and debug views.
     */
    View mLoadingLayout;
    PrivacyDialog2 mPrivacyDialog2;

    protected ImageView mImageView = null;

    /**
     * Adds the main overlay layout on top of the activity content and finds the splash ImageView.
     * It applies a splash resource set earlier and wires the debug button, and in debug mode it
     * also adds the debug view. Errors are logged. The image always ends hidden, so the splash
     * appears only when showSplash is called.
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
        // Clearing isSetSplash makes the next showSplash apply the new resource.
        isSetSplash = false;
        mSplashResId = resId;
    }

    /**
     * Runs only when the splash is enabled, an interstitial place id exists and the background
     * time passes isShowSplashAd. The ad is a splash ad (type 7) by default; if the user has
     * splash on and the StarFavor adapter exists, it becomes type 15; if the user has splash off
     * and lib_ad_open_splash is false, it becomes the interstitial place as type 14. The image
     * shows at once and message 1004 runs the ad 800 ms later.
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
                GameEntry.Handler().sendMessageDelayedObj(1004, adParam, 800);
            }
        }
    }

    public void showSplashAndResId(int splashResId) {
        setSplashResId(splashResId);
        showSplash();
    }

    /**
     * Work is posted to the main thread because it touches the view; the resource is applied once,
     * and after that only visibility changes.
     */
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

    public void closeSplash(long delayMillis) {
        // Only schedules the close if the splash is visible now; the delayed message 1003 hides it
        // through myHandleMessage.
        if (mImageView != null && mImageView.getVisibility() == View.VISIBLE) {
            GameEntry.Handler().sendEmptyMessageDelayed(1003, delayMillis);
        }
    }

    public void setSplashVisible(boolean isShow) {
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
     * Called by ActivityLifecycleObserver with the background time in ms. It returns at once if
     * ads are removed, and does nothing without the nf_ad adapter. The splash is skipped after
     * startActivityUrl. With lib_ad_open_splash, a type-7 splash ad is shown directly with no
     * splash image; otherwise the interstitial splash flow in showSplash(2, ...) runs. The resume
     * callback, which reaches ActivityBase.onResume2, fires whenever nf_ad exists, even if no
     * splash was shown.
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

    public boolean isShowSplashAd(long spaceTime) {
        // The remote value is read as seconds and turned into ms; 0 falls back to 1000 ms. A value
        // of 2.5 gives 2500, so a 3500 ms background shows the ad and a 2000 ms one does not.
        double dTime = FBBase.GetDouble(ParamValues.FB_LOCK_SCREEN_TIME);
        long lTime = dTime != 0 ? (long) (dTime * 1000) : 1000;
        return spaceTime >= lTime;
    }

    public void showLoadingView() {
        if (getActivity() == null)
            return;
        // The first call inflates the loading layout and adds it to the activity; later calls just
        // make it visible again.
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
            // Set before posting, so a return from the browser does not trigger the splash;
            // Activity.RESULT_OK is -1, so setActivityResultLauncher does a plain startActivity
            // with no tracked result.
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
                // One dialog instance is reused until its confirm button nulls it, so the next
                // call fetches a new one from GameEntry.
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

    private void customUpgradeAlert() {
        // The dialog is built from remote-config JSON with title, content, button titles, force
        // flag and url; a force update shows only the confirm button. Confirm leaves the dialog
        // open and opens the url if one is given. Malformed or missing JSON ends in the catch and
        // is only logged.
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
     * Acts only in debug mode and needs the overlay from renderView, since the button is looked up
     * in the activity's views.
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

    private void initDebugView() {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER_HORIZONTAL;
        // The debug layout is added hidden, and its draggable log view becomes the log window.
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
            // Built on first use when renderView did not create it; performData refreshes the
            // view's contents each time it is shown.
            if (debugView == null) {
                initDebugView();
            }
            if (debugView != null) {
                if (isShow) {
                    debugViewLayout.setVisibility(View.VISIBLE);
                    debugView.setVisibility(View.VISIBLE);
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

    public void onCreate(Activity activity, CBMessage msg, CallBackObj resumeCB) {
        // The activity must be stored first, because Adapter().init reads it through getActivity.
        setActivity(activity);
        mHandleMessage = msg;
        mResumeCallBack = resumeCB;

        GameEntry.Adapter().init(getActivity());

        // 放在声明初始前
        GameEntry.RBI().init();

        // Compliance runs right away only when no location manager takes it over.
        if (!GameEntry.Adapter().checkLocationMgr()) {
            onCompliance();
        }

        //it's just for init some thing
        GameEntry.Handler().sendEmptyMessageDelayed(1000, 1000);

        GameEntry.Handler().postBackgroundThreadDelayed(() -> {
            GameEntry.ConfigService().findConfigErrorLog();
        }, 1500);

        GameEntry.Handler().sendEmptyMessageDelayed(6100, 3000);

        String lib_ad_int_place_id = GameEntry.ConfigService().getOtherString("lib_ad_int_place_id");
        if (!NFString.IsNullOrEmptyOrPlaceholder(lib_ad_int_place_id)) {
            lib_ad_int_open = true;
        }

        // A launch intent carrying an FCM message id schedules push handling (6401) one second
        // later.
        Bundle data = activity.getIntent().getExtras();
        if (data != null && data.containsKey("google.message_id")) {
            GameEntry.Handler().sendEmptyMessageDelayed(6401, 1000);
        }

        // Starts background-time tracking for the whole process; the launch intent is then
        // processed like any later new intent.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ActivityLifecycleObserver());
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            handleIntent(currentActivity.getIntent(), 1);
        }
    }

    public void handleIntent(Intent intent, int mode) {
        try {
            NFDebug.LogD("nf_common", " handleIntent: ");
            // Intents without a scheme are ignored; for scheme intents the URI parts are only
            // logged, and a null intent ends in the catch.
            if (intent.getScheme() != null) {
                intent.getAction();
                Uri uri = intent.getData();
                if (uri != null) {
                    NFDebug.LogD("nf_common", "scheme: ", uri.getScheme());//原生获取方法
                    NFDebug.LogD("nf_common", "host: ", uri.getHost());
                    NFDebug.LogD("nf_common", "path: ", uri.getPath());
                    NFDebug.LogD("nf_common", "queryString: ", uri.getQuery());
                    NFDebug.LogD("nf_common", "queryParameter: ", uri.getQueryParameter("param"));
                    uri.getQuery();//原生获取方法
                }

            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

}
