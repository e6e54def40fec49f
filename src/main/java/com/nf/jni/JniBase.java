package com.nf.jni;

import com.nf.pay.NFPayParam;
import com.nf.util.NFBundle;

/**
 * Base bridge whose methods do nothing and whose string methods return "". The active bridge is
 * whatever instance is stored through setDelegate.
 */
public class JniBase {
    /**
     * Static, so one delegate is shared process-wide. It stays null until setDelegate runs.
     */
    static JniBase m_delegate = null;
    public boolean IsShowAdCustomize = false;

    public static JniBase getDelegate() {
        return m_delegate;
    }

    /**
     * Instance method, but it replaces the shared static delegate for every caller.
     */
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

    public void toPay(int payId, int ourPayID) {
    }

    public void onEventCount(String message, NFBundle param) {
    }

    public void customMethod(String pClassName, String pMethodName) {
    }

    public String customMethodByString(String pClassName, String pMethodName) {
        return "";
    }

    public void customMethod(String packageName, String pClassName, String pMethodName) {
    }

    public void UnitySendMessage(String fc, String fc1, String params) {
    }

    public String customMethodByString(String packageName, String pClassName, String pMethodName) {
        return "";
    }

    public String getLeaderBoardId(int key) {
        return "";
    }
}
