/*
 * Result and event codes for callbacks, each carrying a fixed integer read through intValue. Codes
 * 1 through 22 run consecutively, and the billing code jumps to 100.
 */
package com.nf.constant;

public enum CallBackStatus {
    CALL_SUCCESS(1),
    CALL_FAILED(2),
    CALL_SURE(3),
    CALL_CANCEL(4),
    CALL_GO(5),
    CALL_LOAD_FAILED(6),
    CALL_ERROR(7),
    CALL_AD_SHOW(8),
    CALL_AD_CLICK(9),
    CALL_AD_LOADED(10),
    CALL_START(11),
    CALL_UPDATE(12),
    CALL_INVALID(13),
    CALL_SKIPPED(14),
    CALL_CLOSE(15),
    CALL_REQUEST_SHOW(16),
    CALL_Revenue(17),
    CALL_AD_IMPRESSION(18),
    CALL_AD_START_LOAD(19),
    CALL_AD_COMPLETED(20),
    CALL_AD_DISPLAY_FAILED(21),
    CALL_AD_SHOWED(22),

    CALL_BILLING_ALREADY_OWNED(100),
    /**
     * The lone semicolon ends the constant list so fields and methods can follow.
     */
    ;


    public int intValue() {
        return _value;
    }

    private final int _value;

    private CallBackStatus(int value)
    {
        _value = value;
    }


}
