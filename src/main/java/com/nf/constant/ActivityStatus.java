/*
 * Activity lifecycle states, each paired with a fixed integer from getValue: 1, 2, 3.
 */
package com.nf.constant;

public enum ActivityStatus {
    Resume(1),
    Pause(2),
    Stop(3);

    private final int _value;
    public int getValue() {
        return _value;
    }


    private ActivityStatus(int value)
    {
        _value = value;
    }
}
