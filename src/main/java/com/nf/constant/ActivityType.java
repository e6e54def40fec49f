/*
 * Enumerates two activity types, each carrying a fixed integer code.
 */
package com.nf.constant;

public enum ActivityType {
    Firebase(1),
    Singular(2);

    private final int _value;

    ActivityType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
