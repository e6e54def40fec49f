/*
 * Messages are plain in-memory objects, not wrappers around a received intent's Bundle as in the
 * real class, and Builder keeps only the data.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's messaging service cannot be
 * reached here): a message with a sender, a data payload and an optional notification payload.
 * Apps build upstream messages with {@link Builder}; a test builds a received message (with a
 * sender and a notification, which the Builder cannot set) with
 * {@link #createForTest(String, Map, String, String)} and hands it to the service's
 * onMessageReceived.
 */
public final class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        mFrom = from;
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        mNotification = notification;
    }

    /** The sender of a received message (null for a message built with {@link Builder}). */
    public String getFrom() {
        return mFrom;
    }

    /** The data payload (never null; read-only). */
    public Map<String, String> getData() {
        return mData;
    }

    /** The notification payload, or null when the message carries none. */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * Builds an upstream message addressed to {@code to}. FirebaseMessaging.send keeps no message,
     * so the address and the message id are checked or taken but not kept.
     */
    public static class Builder {
        private final Map<String, String> mData = new LinkedHashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
        }

        /**
         * The id is dropped, while the real Builder stores it for getMessageId.
         */
        public Builder setMessageId(String messageId) {
            return this;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(null, mData, null);
        }
    }

    /** The notification payload of a message. */
    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    // ---- control surface for tests ----

    /**
     * Test control: a received message from {@code from} with {@code data} (null for none) and,
     * when {@code notificationTitle} or {@code notificationBody} is non-null, a notification
     * payload (nothing reads its title, so only the body is kept).
     */
    public static RemoteMessage createForTest(String from, Map<String, String> data,
                                              String notificationTitle, String notificationBody) {
        // The title is dropped, while the real Notification returns it from getTitle.
        Notification notification = notificationTitle != null || notificationBody != null
                ? new Notification(notificationBody) : null;
        return new RemoteMessage(from, data != null ? data : Collections.emptyMap(), notification);
    }
}
