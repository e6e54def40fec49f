package com.nf.google.update;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.nf.analytics.FBBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

/**
 * Checks Play for a newer build and starts an in-app update. Type 0 is FLEXIBLE and type 1 is
 * IMMEDIATE.
 */
public class NFUpdate {
    private int mAppUpdateType;

    public void update(final Activity context) {
        // Defaults to FLEXIBLE. A remote value of exactly 2 switches to IMMEDIATE; any other value
        // keeps FLEXIBLE.
        this.mAppUpdateType = 0;
        if (FBBase.GetLongValue(ParamValues.FB_APP_UPDATE) == 2) {
            this.mAppUpdateType = 1;
        }
        // IMMEDIATE always checks. FLEXIBLE is skipped once FB_APP_UPDATE is true, which
        // onActivityResult sets after a flexible flow ends without RESULT_OK.
        if (this.mAppUpdateType != 0 || !NFSetting.GetBool(ParamValues.FB_APP_UPDATE)) {
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    String info = "appUpdateInfo.updateAvailability() =" + appUpdateInfo.updateAvailability() + ";mAppUpdateType=" + NFUpdate.this.mAppUpdateType;
                    NFDebug.LogD("nf_google_play_core", info);
                    GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", info);
                    // Availability 2 is UPDATE_AVAILABLE. The chosen type must also be allowed for
                    // this update.
                    if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(NFUpdate.this.mAppUpdateType)) {
                        NFDebug.LogD("nf_google_play_core", "Request the update." + appUpdateInfo.updateAvailability());
                        // The state is set to 1 before the flow starts. It is set back to 0 only
                        // on RESULT_OK or when no update is offered.
                        NFSetting.SetInt(ParamValues.FB_APP_UPDATEState, 1);
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, context, AppUpdateOptions.newBuilder(NFUpdate.this.mAppUpdateType).build(), 99007);
                        } catch (IntentSender.SendIntentException e) {
                            NFDebug.LogE("nf_google_play_core", e);
                        }
                    } else {
                        NFSetting.SetInt(ParamValues.FB_APP_UPDATEState, 0);
                    }
                }
            });
        }
    }

    /**
     * Always FLEXIBLE. It ignores the FB_APP_UPDATE flag and never writes FB_APP_UPDATEState.
     */
    public void updateFlexible(final Activity context) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                String info = "appUpdateInfo.updateAvailability() =" + appUpdateInfo.updateAvailability() + ";mAppUpdateType=" + 0;
                NFDebug.LogD("nf_google_play_core", info);
                GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", info);
                if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0)) {
                    NFDebug.LogD("nf_google_play_core", "Request the update." + appUpdateInfo.updateAvailability());
                    GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", info);
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, context, AppUpdateOptions.newBuilder(0).build(), 99007);
                    } catch (IntentSender.SendIntentException e) {
                        NFDebug.LogE("nf_google_play_core", e);
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NFDebug.LogD("nf_google_play_core", "Update flow failed! Result code: " + resultCode);
        // -1 is RESULT_OK. Other results only set the flag when the last update() call chose
        // FLEXIBLE.
        if (resultCode == -1) {
            NFSetting.SetInt(ParamValues.FB_APP_UPDATEState, 0);
        } else if (this.mAppUpdateType == 0) {
            NFSetting.SetBool(ParamValues.FB_APP_UPDATE, true);
        }
    }
}
