/*
 * Two analytics backends, each paired with a fixed integer returned by getValue.
 */
package com.nf.constant;

public enum AnalyzeType {
    Firebase(1),
    Singular(2);

    private final int _value;
    public int getValue() {
        return _value;
    }


    private AnalyzeType(int value)
    {
        _value = value;
    }
}
