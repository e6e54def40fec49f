/*
 * Carries one event from EventMgr to its listeners. Its index-based accessors never throw for a
 * bad index: they return null, or "" for the text forms.
 */
package com.nf.event;

/**
 * One pushed event: the channel, the action name and the arguments in the order they were pushed.
 * It lives only while the subscribers run.
 */
public class NFEvent {
    /**
     * This field is public and not final, so a listener can overwrite it for every later listener
     * of the same push. The channel passed to the constructor is not kept.
     */
    public String mEventAction;
    private final Object[] mArgs;

    public NFEvent(EventTrack track, String action, Object[] args) {
        mEventAction = action;
        // A null array becomes an empty one, so getObject can check the length without a null
        // test.
        mArgs = args != null ? args : new Object[0];
    }

    /**
     * The first argument as text; "" when nothing was pushed.
     */
    public String getString() {
        return getString(0);
    }

    /**
     * The argument at index as text; "" when it is absent or null.
     */
    public String getString(int index) {
        Object value = getObject(index);
        return value != null ? value.toString() : "";
    }

    public Object getObject() {
        return getObject(0);
    }

    /**
     * The argument at index, or null when absent.
     */
    public Object getObject(int index) {
        // With two arguments, index 2 or -1 gives null and getString(2) gives "".
        if (index < 0 || index >= mArgs.length) {
            return null;
        }
        return mArgs[index];
    }
}
