/*
 * Nothing turns incoming intents into onMessageReceived or onNewToken calls, as the real service
 * does for each message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's messaging service
 * cannot be reached here): a real android.app.Service that apps subclass to receive messages and
 * token updates. No message ever arrives by itself; a test delivers one by calling
 * {@link #onMessageReceived(RemoteMessage)} (build it with RemoteMessage.createForTest) or
 * {@link #onNewToken(String)} on a service it created, e.g. with Robolectric's buildService.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each message received. Does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the registration token changes. Does nothing unless overridden. */
    public void onNewToken(String token) {
    }

    /** The stand-in offers no binding. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
