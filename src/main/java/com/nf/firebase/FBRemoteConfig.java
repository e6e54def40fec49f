/*
 * Wraps the Firebase Remote Config singleton for the rest of the program. initFirebaseRemoteConfig
 * sets the fetch interval and timeout and loads in-app defaults from an XML resource, then starts
 * a fetch-and-activate through fetchWelcome; the static mCallBack is invoked when that fetch
 * completes, whether or not it succeeded. The value getters read from the instance once it exists
 * and return fixed fallbacks before that, so values are only remote after initFirebaseRemoteConfig
 * has run.
 */
package com.nf.firebase;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nf.base.FBBase;
import com.nf.cinterface.CallBack1;
import com.nf.util.debug.NFDebug;

public class FBRemoteConfig extends FBBase {
    /**
     * Stays null until initFirebaseRemoteConfig obtains the instance; every getter checks it and
     * returns fallback values while it is null.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    private static final String LOADING_PHRASE_CONFIG_KEY = "loading_phrase";
    private static final String WELCOME_MESSAGE_KEY = "welcome_message";
    private static final String WELCOME_MESSAGE_CAPS_KEY = "welcome_message_caps";

    /**
     * Static, so one callback is shared by all instances; it is invoked with a null argument after
     * every completed fetch, and leaving it null skips notification.
     */
    protected static CallBack1 mCallBack;

    protected void initFirebaseRemoteConfig(Activity activity, int defaultsXmlId, boolean isGetToken, int outTime) {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // With a minimum interval of 3600 seconds, a fetch within an hour of a previous
            // successful one is served from the cached values; outTime is the fetch timeout in
            // seconds.
            FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(3600)
                            .setFetchTimeoutInSeconds(outTime)
                            .build();
            // Both setters return tasks that are not awaited, and the fetch below is started right
            // after them.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(defaultsXmlId);

            fetchWelcome(activity);

            if(isGetToken)
                getTestToken();
        } catch (Throwable e) {
            // Any failure is logged with the instance as far as init got, so a null here means
            // getInstance itself failed and the getters stay on fallbacks.
            NFDebug.LogE("mFirebaseRemoteConfig=="+mFirebaseRemoteConfig);
            e.printStackTrace();
        }
    }

    protected void fetchWelcome(Activity activity) {
        if(mFirebaseRemoteConfig != null) {
            // The task result is true when newly fetched values were activated and false when
            // nothing changed; the listener is bound to the activity, so it is dropped if the
            // activity stops before completion.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                NFDebug.LogD("FBRemoteConfig Config params updated: " + updated);
                            } else {
                                NFDebug.LogD("FBRemoteConfig Config params updated: Fetch failed");
                            }
                            // Runs on both success and failure so callers can proceed, on failure
                            // with the defaults.
                            if(mCallBack != null) {
                                mCallBack.onCallBack(null);
                            }
                        }
                    });
        }
    }

    protected void displayWelcomeMessage() {
        if(mFirebaseRemoteConfig != null) {
            String welcomeMessage = mFirebaseRemoteConfig.getString(WELCOME_MESSAGE_KEY);
            Boolean welcomeMessageCaps = mFirebaseRemoteConfig.getBoolean(WELCOME_MESSAGE_CAPS_KEY);
            long arcadeCfg = getLongValue("arcade_value");
            NFDebug.LogD("FBRemoteConfig="+arcadeCfg);
        }
    }

    @Override
    public long getLongValue(final String key) {
        // Before init, "InterstitialCd" yields 300 (5 * 60), "BackToMainAd" yields 1 and any other
        // key 0; once the instance exists these fallbacks are never used. The key must be non-null
        // here, since key.equals is called on it.
        long ret = 0;
        if (mFirebaseRemoteConfig != null) {
            ret = mFirebaseRemoteConfig.getLong(key);
        }
        else {
            if (key.equals("InterstitialCd")) {
                ret = 5 * 60;    //default 5m
            }
            else if (key.equals("BackToMainAd")) {
                ret = 1;    //default true
            }
        }
        return ret;
    }

    public double getDouble(final String key) {
        // Returns 0 until the instance exists.
        double ret = 0;
        if (mFirebaseRemoteConfig != null) {
            ret = mFirebaseRemoteConfig.getDouble(key);
        }
        return ret;
    }

    @Override
    public String getStrValue(final String key) {
        // Returns an empty string until the instance exists.
        String ret = "";
        if (mFirebaseRemoteConfig != null) {
            ret = mFirebaseRemoteConfig.getString(key);
        }
        return ret;
    }

    public void getTestToken() {
        // Passing true forces a fresh installation token; the result is only written to the debug
        // log.
        FirebaseInstallations.getInstance().getToken(true)
                .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                    @Override
                    public void onComplete(Task<InstallationTokenResult> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String ret = "FBRemoteConfig Installation auth token: " + task.getResult().getToken();
                            NFDebug.LogD(ret);
                        } else {
                            NFDebug.LogD("FBRemoteConfig Unable to get Installation auth token");
                        }
                    }
                });
    }
}
