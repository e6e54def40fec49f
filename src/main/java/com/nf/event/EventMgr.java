/*
 * Routes events between SDK modules by channel. subscribe adds a listener to its channel's list.
 * push wraps the action and arguments in one NFEvent and calls every listener in subscription
 * order. getData walks the same list and asks only the answering listeners for a value. The
 * channel map and each list are concurrent collections, so subscribing and pushing may happen on
 * different threads. Nothing here removes a listener, so a listener stays registered for the life
 * of this object.
 */
package com.nf.event;

import com.nf.util.NFBundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus (GameEntry.Event()). Modules subscribe to a channel; a push reaches every
 * subscriber of that channel at once, on the caller's thread, so payloads may be recycled as soon
 * as push returns. A push to a channel without subscribers is dropped.
 */
public class EventMgr {
    /**
     * Each channel has one CopyOnWriteArrayList, created on its first subscribe. A push iterates a
     * snapshot, so a listener added while a push runs is first called on the next push.
     */
    private final Map<EventTrack, List<OnEventAction>> mSubscribers = new ConcurrentHashMap<>();

    /**
     * Subscribing the same listener twice to one channel keeps it once.
     */
    public void subscribe(EventTrack track, OnEventAction action) {
        List<OnEventAction> list = mSubscribers.get(track);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mSubscribers.put(track, list);
        }
        // contains compares with equals, so only the same listener object is skipped; two separate
        // lambdas for one handler are both added.
        if (!list.contains(action)) {
            list.add(action);
        }
    }

    public void push(EventTrack track, String action, Object... args) {
        List<OnEventAction> list = mSubscribers.get(track);
        // Returning before the NFEvent is built means a channel with no listeners costs only the
        // map lookup.
        if (list == null || list.isEmpty()) {
            return;
        }
        // All listeners receive this one NFEvent, which wraps the varargs array as passed.
        NFEvent event = new NFEvent(track, action, args);
        for (OnEventAction subscriber : list) {
            // An exception thrown by one listener escapes push, and the later listeners of this
            // push are not called.
            subscriber.onEventAction(event);
        }
    }

    /**
     * Pushes the bundle as the action "LogEvent_NFBundle" (event name, bundle), then recycles it.
     */
    public void pushTrackNBundle(EventTrack track, String eventName, NFBundle bundle) {
        // The bundle is recycled right after this call returns, so a listener must copy what it
        // needs during the call rather than keep the bundle.
        push(track, "LogEvent_NFBundle", eventName, bundle);
        if (bundle != null) {
            bundle.recycle();
        }
    }

    /**
     * Asks the channel's answering subscribers in turn; the first non-null answer is returned,
     * null when nobody answers.
     */
    public Object getData(EventTrack track, String action, Object... args) {
        List<OnEventAction> list = mSubscribers.get(track);
        if (list == null) {
            return null;
        }
        NFEvent event = new NFEvent(track, action, args);
        for (OnEventAction subscriber : list) {
            // Plain OnEventAction listeners are skipped. The first answering listener in
            // subscription order that returns non-null wins; for example, with answers null then 5
            // the result is 5.
            if (subscriber instanceof OnReturnEventAction) {
                Object value = ((OnReturnEventAction) subscriber).returnEventAction(event);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
