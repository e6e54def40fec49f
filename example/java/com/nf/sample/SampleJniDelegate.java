/*
 * Records each call the SDK makes into the game as one text line instead of forwarding it to an
 * engine. Every override passes its name and arguments to hear(), which joins them and appends the
 * result to mHeard under the object's lock. heard() hands out a copy, so a reader's list never
 * changes under it. The two string-returning overrides also answer with a value built from their
 * arguments.
 */
package com.nf.sample;

import com.nf.jni.JniBase;
import com.nf.pay.NFPayParam;
import com.nf.util.NFBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The sample game's side of the command channel: the SDK calls the game back through this
 * JniBase delegate. A real game forwards each call to its engine (JS, Lua, Unity); the sample
 * keeps a line per call so the game can show what it heard.
 */
public class SampleJniDelegate extends JniBase {
    /**
     * Guarded by this object's lock; only hear() and heard() touch it, and both are synchronized.
     */
    private final List<String> mHeard = new ArrayList<>();

    /** Every call heard so far, oldest first, as "name:arg1:arg2...". */
    public synchronized List<String> heard() {
        return new ArrayList<>(mHeard);
    }

    /**
     * Joins the parts with ':' and adds no leading separator, and null parts print as "null". For
     * example, hear("toPay", 3, 1) gives "toPay:3:1".
     */
    private synchronized void hear(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            if (line.length() > 0) {
                line.append(':');
            }
            line.append(part);
        }
        mHeard.add(line.toString());
    }

    @Override
    public void InitSdk(int id) {
        hear("InitSdk", id);
    }

    @Override
    public void showAD(int type, String cpPlaceId) {
        hear("showAD", type, cpPlaceId);
    }

    @Override
    public void toPay(NFPayParam payParam) {
        hear("toPay", payParam.mPayId);
    }

    @Override
    public void toPay(int payId, int iabType) {
        hear("toPay", payId, iabType);
    }

    /**
     * The TreeMap also orders the keys, so a bundle with b=1 and a=2 is recorded as {a=2, b=1}
     * whatever the bundle's own order.
     */
    @Override
    public void onEventCount(String eventId, NFBundle param) {
        // The SDK recycles the bundle after this call, so its content is copied now.
        hear("onEventCount", eventId, new TreeMap<>(param.getMap()));
    }

    @Override
    public void customMethod(String eventType, String params) {
        hear("customMethod", eventType, params);
    }

    @Override
    public String customMethodByString(String eventType, String params) {
        hear("customMethodByString", eventType, params);
        // The answer goes back to the SDK. For example, eventType "login" gives "game:login".
        return "game:" + eventType;
    }

    @Override
    public void customMethod(String eventName, String eventType, String params) {
        hear("customMethod", eventName, eventType, params);
    }

    @Override
    public String customMethodByString(String eventName, String eventType, String params) {
        hear("customMethodByString", eventName, eventType, params);
        return "game:" + eventName + "." + eventType;
    }

    @Override
    public void UnitySendMessage(String gameObjectName, String methodName, String message) {
        hear("UnitySendMessage", gameObjectName, methodName, message);
    }

    @Override
    public String getLeaderBoardId(int key) {
        hear("getLeaderBoardId", key);
        return "leaderboard_" + key;
    }
}
