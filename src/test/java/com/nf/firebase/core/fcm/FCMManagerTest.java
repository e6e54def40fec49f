/*
 * Walks the push-notification path through the sample game. A launch from a notification triggers
 * the permission request, token storage, topic subscription and creation of the default channel.
 * The app's messaging service is found through its manifest entry and handed a message. Later
 * notification intents are counted too. Each case logs an "nf_fcm" analytics event, and the test
 * checks their order at the end.
 */
package com.nf.firebase.core.fcm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest {

    /** The nf_name of every "nf_fcm" analytics event, oldest first. */
    private static List<String> pushEvents() {
        List<String> names = new ArrayList<>();
        for (Bundle params : FirebaseAnalytics.loggedEvents("nf_fcm")) {
            names.add(params.getString("nf_name"));
        }
        return names;
    }

    @Test
    public void pushIsSetUpAndMessagesAndOpensAreCounted() throws Exception {
        // The game is opened by tapping a notification: FCM puts the message id in the extras.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "0:1");
        // The launch intent carries a message id, which should count as one push_clicked.
        ActivityController<SampleGameActivity> controller = Robolectric.buildActivity(SampleGameActivity.class, launch).setup();
        SampleGameActivity game = controller.get();
        ShadowLooper.idleMainLooper(1, SECONDS);

        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        // The current token is stored under "FirebaseToken", where other code can read it.
        assertEquals(FirebaseMessaging.currentToken(), NFSetting.GetString("FirebaseToken"));
        assertEquals(List.of("weather"), new ArrayList<>(FirebaseMessaging.subscribedTopics()));
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        NotificationChannel channel = null;
        // The channel is created off the main thread, so this polls with real sleeps, up to 50 ×
        // 100 ms; if it never appears, channel stays null and the next line fails.
        for (int i = 0; i < 50 && channel == null; i++) {
            Thread.sleep(100);
            channel = notifications.getNotificationChannel("nf_default_channel");
        }
        assertEquals("General notifications", channel.getName().toString());

        // FCM finds the app's messaging service by its manifest entry and hands it a message.
        Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(game.getPackageName());
        // Resolving the MESSAGING_EVENT service from the manifest checks that the entry exists,
        // without the test naming the subclass.
        ResolveInfo declared = game.getPackageManager().queryIntentServices(messagingEvent, 0).get(0);
        Class<? extends Service> serviceClass = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(serviceClass).create().get();
        // A message that arrives while the game is open logs push_front.
        service.onMessageReceived(RemoteMessage.createForTest("sender", Map.of("k", "v"), "Hi", "Body"));

        // Opened from another notification while running.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "0:2"));
        // An intent without a message id logs nothing, so the list ends with the second
        // push_clicked.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(List.of("push_clicked", "push_front", "push_clicked"), pushEvents());
    }
}
