/*
 * Callback for the main-thread messages that the activity manager passes on unhandled.
 */
package com.nf.cinterface;

import android.os.Message;

/**
 * Receives the main-thread messages that ActivityMgr does not route itself.
 */
public interface CBMessage {
    void onCallBack(Message message);
}
