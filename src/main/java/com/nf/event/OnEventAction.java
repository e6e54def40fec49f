/*
 * Listener that EventMgr calls synchronously, on the pushing thread, for each push to a subscribed
 * channel.
 */
package com.nf.event;

public interface OnEventAction {
    void onEventAction(NFEvent event);
}
