package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' AdvertisingIdClient (the device's advertising-id service,
 * which is not installed here). It plays the device's advertising id: made once, as a random
 * UUID, and the same on every later call.
 */
public class AdvertisingIdClient {
    private static String deviceId;

    /**
     * The context is ignored, and the id is a random UUID kept in a static field, so it is new in
     * each process. The Google Play services client keeps the device's id across app restarts
     * until the user resets it, and refuses calls on the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return new Info(deviceId);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
