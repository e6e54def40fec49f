/*
 * Forwards the static OnEvent call to the subclass instance registered through setDelegate. With
 * no delegate the event is dropped, and the base onEvent does nothing.
 */
package com.nf.base;

public class AdjustBase {

    static AdjustBase mDelegate = null;

    protected void setDelegate(AdjustBase instance) {
        mDelegate = instance;
    }

    public static void OnEvent(final String eventId) {
        if (mDelegate != null) {
            mDelegate.onEvent(eventId);
        }
    }

    public void onEvent(final String eventId) {

    }

}
