/*
 * Has two methods, so callers implement it as a class rather than as a lambda.
 */
package com.nf.cinterface;

/**
 * The two buttons of an alert or dialog.
 */
public interface CallBackAlert {
    void onClickSure();

    void onClickCancel();
}
