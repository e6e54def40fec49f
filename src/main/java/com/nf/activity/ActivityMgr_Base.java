package com.nf.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;

import com.nf.adapter.NFBaseAdapter;
import com.nf.adapter.VersionAdapter;
import com.nf.cinterface.CBMessage;
import com.nf.cinterface.CallBackObj;
import com.nf.constant.ActivityStatus;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.pay.PayBase;
import com.nf.util.debug.NFDebug;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ActivityMgr_Base extends VersionAdapter {

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    protected Application mApplication;

    private ActivityResultLauncher<Intent> mActivityResultLauncher;
    /**
     * The activity is held weakly, so getActivity() returns null before setActivity is called or
     * once the activity has been collected.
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

    protected int mSplashResId;
    protected boolean isSetSplash;
    protected boolean mShowSplash = true;
    protected boolean mOnStartActivityUrl = false;
    protected boolean lib_ad_int_open = false;
    /**
     * Starts as Resume before any lifecycle callback arrives.
     */
    protected ActivityStatus mActivityStatus = ActivityStatus.Resume;
    /**
     * -1 means no request is pending. It is set by setActivityResultLauncher and reset after a
     * Play Games result.
     */
    protected int mRequestCode = -1;

    public void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher) {
        mActivityResultLauncher = launcher;
    }

    public ActivityResultLauncher<Intent> getActivityResultLauncher() {
        return mActivityResultLauncher;
    }

    /**
     * While true, the lifecycle observer does not start background timing on pause. It is set
     * before launching another activity and cleared after a Play Games result.
     */
    private boolean mIsNotEnterBackground = false;

    public void setNotEnterBackground(boolean v) {
        mIsNotEnterBackground = v;
    }

    public boolean getNotEnterBackground() {
        return mIsNotEnterBackground;
    }

    public void setSplashVisible(boolean v) {

    }

    public void closeSplash(long delayedTime) {

    }


    //地区判断后调用，一般不会重载
    public void onCompliance() {
        // Debug logging follows NFDebug.IsLogcat(), and the library version is logged only in that
        // case.
        if (NFDebug.IsLogcat()) {
            NFDebug.SetDebug(true);
            logVersionName("nf_common", "com.nf.common.lib.BuildConfig");
        } else {
            NFDebug.SetDebug(false);
        }
    }


    public void onStart() {
        for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
            NFDebug.LogD("nf_common", "app onStart ", adapter.getKey());
            adapter.getValue().onStart();
        }
    }

    public void onResume() {
        mActivityStatus = ActivityStatus.Resume;
        GameEntry.RBI().onResume();
        // An exception from one adapter ends the loop, so the adapters after it are skipped. It is
        // caught so the lifecycle callback itself never throws.
        try {
            for (Map.Entry<String, NFBaseAdapter> adapter : GameEntry.Adapter().getBaseAdapters().entrySet()) {
                NFDebug.LogD("nf_common", "app onResume ", adapter.getKey());
                adapter.getValue().onResume();
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", new Exception("Activity onResume " + e.getMessage()));
        }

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
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

    public void onNewIntent(Intent intent) {
        // Each adapter is looked up by key and skipped when absent. The PayBase casts throw
        // ClassCastException if a different type is registered under those keys.
        NFBaseAdapter adapterBase = GameEntry.Adapter().getBase("nf_fcm");
        if (adapterBase != null) {
            adapterBase.onNewIntent(intent);
        }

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


    public void handleIntent(Intent intent, int mode) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NFDebug.LogD("nf_common", "OnActivityResult requestCode:", NFDebug.LogStr(requestCode), ";resultCode:", NFDebug.LogStr(resultCode));

        // Only the update request code goes to the Play Core adapter.
        if (requestCode == ActivityCode.UPDATE_REQUEST_CODE) {
            NFBaseAdapter adapter = GameEntry.Adapter().getBase("nf_google_play_core");
            if (adapter != null) {
                adapter.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Play Games results are matched by the stored mRequestCode rather than by requestCode,
        // because the launcher path in ActivityBase always passes 0.
        if (mRequestCode == ActivityCode.NF_SAVED_GAMES
                || mRequestCode == ActivityCode.NF_Achievements
                || mRequestCode == ActivityCode.NF_LEADERBOARD
                || mRequestCode == ActivityCode.NF_ALL_LEADERBOARD) {
            NFBaseAdapter adapter = GameEntry.Adapter().getBase("nf_google_play_games");
            if (adapter != null) {
                adapter.onActivityResult(mRequestCode, resultCode, data);
            }
            // Cleared so that a later, unrelated result is not routed to Play Games again.
            // Background timing is re-enabled.
            mRequestCode = -1;

            GameEntry.ActivityMgr().setNotEnterBackground(false);
        }

        // The DukPay adapter receives every result, whatever the request code.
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
            // Runs even if an adapter threw during teardown. Afterwards the lifecycle loops find
            // no adapters.
            GameEntry.Adapter().getBaseAdapters().clear();
            GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", "activity service onDestroy");

        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }

    }

    public void setActivityResultLauncher(Intent intent, int requestCode) {
        setActivityResultLauncher(intent, false, requestCode);
    }

    public void setActivityResultLauncher(Intent intent, boolean isUseFragmentLauncher, int requestCode) {
        // mRequestCode is recorded even when nothing can be launched, that is, when the launcher
        // or the activity is null. In that case the background flag is left unchanged.
        mRequestCode = requestCode;
        if (isUseFragmentLauncher) {
            if (mActivityResultLauncher != null) {
                GameEntry.ActivityMgr().setNotEnterBackground(true);
                mActivityResultLauncher.launch(intent);
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                // -1 means no result is expected, so plain startActivity is used.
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


}
