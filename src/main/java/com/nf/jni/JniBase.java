/*
 * Base delegate whose methods are empty or return an empty string, so calls on an instance that
 * does not override them do nothing. A single static delegate instance is stored by setDelegate
 * and returned by getDelegate.
 */
package com.nf.jni;

import com.nf.pay.NFPayParam;
import com.nf.util.NFBundle;

public class JniBase {
    /**
     * Shared across all instances; getDelegate returns null until setDelegate runs, and each later
     * setDelegate call replaces it.
     */
    static JniBase m_delegate = null;
    public boolean IsShowAdCustomize = false;

    public static JniBase getDelegate() {
        return m_delegate;
    }

    public void setDelegate(JniBase ourInstance) {
        m_delegate = ourInstance;
    }

    public void InitSdk(int id) {
    }

    public void showAD(int type, String cpPlaceId) {
    }

    public void showAD(int type, String cpPlaceId, int px, int py) {
    }

    public void closeAD(int type) {
    }

    public void toPay(NFPayParam payParam) {
    }

    public void toPay(int payId, int iabType) {
    }

    public void onEventCount(String eventId, NFBundle param) {
    }

    public void customMethod(String eventType, String params) {
    }

    /**
     * Returns an empty string, not null, when not overridden.
     */
    public String customMethodByString(String eventType, String params) {
        return "";
    }

    public void customMethod(String eventName, String eventType, String params) {
    }

    public void UnitySendMessage(String gameObjectName, String methodName, String message) {
    }

    public String customMethodByString(String eventName, String eventType, String params) {
        return "";
    }

    public String getLeaderBoardId(int key) {
        return "";
    }
}
