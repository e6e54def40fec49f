package com.nf.firebase.core.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.util.NFBundle;
import com.nf.util.debug.NFDebug;

/**
 * FCM calls onMessageReceived for data messages, and for notification messages only while the app
 * is in the foreground.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NFDebug.LogD("nf_fcm",
                "Service From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        NFDebug.LogD("nf_fcm",
                "Message data payload: " + remoteMessage.getData());

        // push第一条
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_name, ParamValues.push_front);
        // This event is sent for every received message, whether or not it carries a notification
        // payload.
        GameEntry.Event().pushTrackNBundle(EventTrack.FirebaseEvent, "nf_fcm", bundle);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            NFDebug.LogD("nf_fcm",
                    "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        // This path only logs the token. Unlike FCMManager.getToken, it does not save it under
        // "FirebaseToken".
        NFDebug.LogD("nf_fcm", "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        GameEntry.Event().push(EventTrack.LocalNotification, "ShareText", getString(R.string.fcm_message), messageBody, "0");
    }
}
