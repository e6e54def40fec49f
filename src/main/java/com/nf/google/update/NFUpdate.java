/*
 * Checks Google Play for an app update and, when one is available and the chosen type is allowed,
 * starts the update flow for a result on the given activity. update picks the type from the remote
 * config value FB_APP_UPDATE and keeps it in mAppUpdateType. onActivityResult later reads that
 * field to decide whether a non-OK result sets the stored FB_APP_UPDATE flag, and that flag then
 * suppresses later flexible prompts from update. The FB_APP_UPDATEState setting is set to 1 when
 * update starts a flow, and to 0 when no update applies or a flow returns RESULT_OK.
 * updateFlexible always asks for a flexible update; it neither reads the flag nor writes the
 * state.
 */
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
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.nf.activity.ActivityCode;
import com.nf.analytics.FBBase;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

public class NFUpdate {
    /**
     * Written only by update; update must run before onActivityResult for the flag decision there
     * to reflect the chosen type.
     */
    private int mAppUpdateType;

    public void update(final Activity context) {
        this.mAppUpdateType = AppUpdateType.FLEXIBLE;
        if (FBBase.GetLongValue(ParamValues.FB_APP_UPDATE) == 2) {
            this.mAppUpdateType = AppUpdateType.IMMEDIATE;
        }
        // For example, a remote value of 2 gives IMMEDIATE, so the check runs whatever the flag
        // says; any other value keeps FLEXIBLE, and the check then runs only while the stored
        // FB_APP_UPDATE flag is false.
        if (this.mAppUpdateType != AppUpdateType.FLEXIBLE || !NFSetting.GetBool(ParamValues.FB_APP_UPDATE)) {
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    String info = "appUpdateInfo.updateAvailability() =" + appUpdateInfo.updateAvailability() + ";mAppUpdateType=" + NFUpdate.this.mAppUpdateType;
                    NFDebug.LogD("nf_google_play_core", info);
                    GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", info);
                    // Both conditions must hold: an update that exists but does not allow the
                    // chosen type leaves the state at 0 and shows nothing.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(NFUpdate.this.mAppUpdateType)) {
                        NFDebug.LogD("nf_google_play_core", "Request the update." + appUpdateInfo.updateAvailability());
                        NFSetting.SetInt(ParamValues.FB_APP_UPDATEState, 1);
                        try {
                            // A SendIntentException is only logged, and the state stays 1 even
                            // though no flow started.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, context, AppUpdateOptions.newBuilder(NFUpdate.this.mAppUpdateType).build(), ActivityCode.UPDATE_REQUEST_CODE);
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

    public void updateFlexible(final Activity context) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                String info = "appUpdateInfo.updateAvailability() =" + appUpdateInfo.updateAvailability() + ";mAppUpdateType=" + 0;
                NFDebug.LogD("nf_google_play_core", info);
                GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", info);
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    NFDebug.LogD("nf_google_play_core", "Request the update." + appUpdateInfo.updateAvailability());
                    GameEntry.Event().push(EventTrack.FBCrashlytics, "LogNormal", info);
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, context, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), ActivityCode.UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        NFDebug.LogE("nf_google_play_core", e);
                    }
                }
            }
        });
    }

    /**
     * requestCode is not checked, so the caller should pass only results for UPDATE_REQUEST_CODE;
     * otherwise an unrelated non-OK result could set the flag.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NFDebug.LogD("nf_google_play_core", "Update flow failed! Result code: " + resultCode);
        // Results other than RESULT_OK only set the flag when the last update() call chose
        // FLEXIBLE.
        if (resultCode == Activity.RESULT_OK) {
            NFSetting.SetInt(ParamValues.FB_APP_UPDATEState, 0);
        } else if (this.mAppUpdateType == AppUpdateType.FLEXIBLE) {
            NFSetting.SetBool(ParamValues.FB_APP_UPDATE, true);
        }
    }
}
