/*
 * Connects Play Core features to the notification bus. Init stores the activity and subscribes
 * customMethod to "GooglePlayCore_customMethod". Only when the "nf_firebase_lib" adapter is
 * registered does it push an "appUpdate" request through that same channel. customMethod takes the
 * method name from the event type, or from a JSON MethodCall in the event string when the type is
 * empty, and runs the update check or in-app review on the UI thread. The UpdateManager is kept so
 * that onActivityResult can pass results back to it.
 */
package com.nf.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.nf.adapter.BaseAdapter;
import com.nf.event.NFEvent;
import com.nf.notification.NFNotification;

import utils.LogHelper;

import core.ConfigHelper;

import data.MethodCall;

import json.JsonParser;

import manager.ModuleManager;

import review.ReviewManager;

import update.UpdateManager;

public class GooglePlayCoreManager extends BaseAdapter {

    @SuppressLint("StaticFieldLeak")
    private static GooglePlayCoreManager instance;
    UpdateManager updateManager;
    ReviewManager reviewManager;

    public GooglePlayCoreManager() {
        LogVersionName("nf_google_play_core_lib", "com.nf.google.play.core.lib.BuildConfig");
    }

    public static GooglePlayCoreManager getInstance() {
        if (instance == null) {
            instance = new GooglePlayCoreManager();
        }
        return instance;
    }

    @Override
    public void Init(Activity mActivity) {
        this.mActivity = mActivity;
        NFNotification.Subscribe("GooglePlayCore_customMethod", this, "customMethod");

        // The automatic update request is pushed only when the firebase adapter is found;
        // otherwise an update check runs only if another caller pushes "appUpdate".
        if (ModuleManager.getAdapters().find("nf_firebase_lib") == null) {
            return;
        }
        NFNotification.PushData("GooglePlayCore_customMethod", "appUpdate");
    }

    private void customMethod(NFEvent event) {
        String method = "";
        // An empty type means the payload is JSON; for example {"method":"gotoReview"} selects the
        // review branch.
        if (event.mType.equals("")) {
            MethodCall dataEvent = JsonParser.parseObject(event.getString(), MethodCall.class);
            method = dataEvent.method;
        } else {
            method = event.mType;
        }

        // Method names that match no case fall through with no action.
        switch (method) {
            case "appUpdate":
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long app_update = ConfigHelper.getLong("app_update_long");
                        LogHelper.debug("nf_google_play_core_lib", "app_update_long=" + app_update);
                        // no update check for values of 0 or less, or 3
                        if (app_update <= 0 || app_update == 3) {
                            return;
                        }
                        // The UpdateManager is created once and reused, so onActivityResult
                        // reaches the same instance that started the check.
                        if (updateManager == null) {
                            updateManager = new UpdateManager();
                        }
                        updateManager.checkUpdate(mActivity);
                    }
                });
                break;
            case "GotoReview":
            case "gotoReview":
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reviewManager == null) {
                            reviewManager = new ReviewManager();
                        }
                        reviewManager.launchReview(mActivity);
                        // Clearing the field makes each review request build a new ReviewManager.
                        reviewManager = null;
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until an update check has run there is no manager, and results are ignored.
        if (updateManager != null) {
            updateManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
