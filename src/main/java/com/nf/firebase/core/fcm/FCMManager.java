/*
 * Sets up Firebase Cloud Messaging for the app and tracks taps on push notifications. getInstance
 * creates one instance and registers it with the adapter registry under "nf_fcm". Init then
 * requests notification permission and enables FCM auto-init. It also creates the notification
 * channel on a pool thread, optionally fetches the registration token, and subscribes to the
 * "weather" topic. The token and topic results arrive later in completion listeners. When the host
 * passes a new intent, onNewIntent checks its extras for an FCM message id, and handlePushData
 * then pushes a push-clicked tracking event.
 */
package com.nf.firebase.core.fcm;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.nf.adapter.NFBaseAdapter;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.pool.thread.NFThreadPool;
import com.nf.util.NFBundle;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

public class FCMManager extends NFBaseAdapter {
    private static FCMManager mFCMManagerInstance = null;

    /**
     * Same as Init(false): no registration token is fetched.
     */
    public static void Init() {
        getInstance().initActivity(false);
    }

    public static void Init(boolean isFetchToken) {
        getInstance().initActivity(isFetchToken);
    }

    /**
     * Registration under "nf_fcm" happens only when the instance is first created, so repeated
     * calls never add it twice.
     */
    public static FCMManager getInstance() {
        if (mFCMManagerInstance == null) {
            mFCMManagerInstance = new FCMManager();
            GameEntry.Adapter().addAdapters("nf_fcm", mFCMManagerInstance);
        }
        return mFCMManagerInstance;
    }

    public FCMManager() {
        super();
        logVersionName("nf_firebase_cloud_messaging", "com.nf.firebase.core.fcm.BuildConfig");
    }

    /**
     * The permission request is issued first. Channel creation runs on a pool thread, while the
     * token fetch and topic subscription return at once and complete asynchronously. Nothing here
     * waits for any of them.
     */
    protected void initActivity(boolean isFetchToken) {
        // 初始化firebase cloud messaging (fcm)
        askNotificationPermission();
        // 默认初始化
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Create channel to show notifications.
        NFThreadPool.Submit("FirebaseMessaging init", () -> createNotificationChannel());

        if (isFetchToken) {
            getToken();
        }
        subscribeTopics();
    }


    /**
     * Notification channels exist only from API 26. The channel id and name come from string
     * resources, and the importance is low, so these notifications make no sound. Without an
     * activity it returns silently.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            String channelId = activity.getString(R.string.default_notification_channel_id);
            String channelName = activity.getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * The permission callback is empty, so a denial does not change the rest of setup.
     */
    private void askNotificationPermission() {
        // This is only necessary for API Level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getActivity() == null) {
                return;
            }
            // POST_NOTIFICATIONS 在安卓13上面是需要动态申请的 非常重要
            GameEntry.Permission()
                    .needPermission(Manifest.permission.POST_NOTIFICATIONS, task -> {
                    });
        }
    }

    // Firebase Cloud Messaging (FCM)
    public void sendUpstream() {
        FirebaseMessaging.getInstance()
                .send(
                        new RemoteMessage.Builder("YOUR_SENDER_ID@fcm.googleapis.com")
                                .setMessageId(Integer.toString(0))
                                .addData("my_message", "Hello World")
                                .addData("my_action", "SAY_HELLO")
                                .build());
    }

    /**
     * The subscription outcome is only logged, as "Subscribed" or "Subscribe failed". Neither
     * result is retried or reported elsewhere.
     */
    private void subscribeTopics() {
        FirebaseMessaging.getInstance()
                .subscribeToTopic("weather")
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "Subscribed";
                                if (!task.isSuccessful()) {
                                    msg = "Subscribe failed";
                                }
                                NFDebug.LogD("nf_firebase_cloud_messaging", msg);
                            }
                        });
    }

    /**
     * On failure the exception is logged and any token stored earlier stays as it was.
     */
    public void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            NFDebug.LogW("FirebaseM=Fetching FCM registration token failed" + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        NFDebug.LogD("nf_firebase_cloud_messaging", "FirebaseM=" + token);
                        // A null or empty result never overwrites the stored "FirebaseToken"
                        // value.
                        if (token != null && !token.isEmpty())
                            NFSetting.SetString("FirebaseToken", token);
                    }
                });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent counts as a push tap only if its extras hold the key "google.message_id". An
        // intent with no extras is treated as not a push.
        boolean isPushNotification = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("google.message_id")) {
                isPushNotification = true;
            }
        }
        // This is called for every new intent. The false case makes handlePushData do nothing.
        handlePushData(isPushNotification);
    }

    @Override
    public void handlePushData(boolean isPushNotification) {
        // 点击推送通知埋点
        if (isPushNotification) {
            // The event name push_clicked is stored under the d_str_name key and sent on the
            // FirebaseEvent track with the "nf_fcm" tag.
            NFBundle bundle = NFBundle.Create(ParamValues.d_str_name, ParamValues.push_clicked);
            GameEntry.Event().pushTrackNBundle(EventTrack.FirebaseEvent, "nf_fcm", bundle);
        }
    }

}
