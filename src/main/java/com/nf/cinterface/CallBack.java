/*
 * Callback through which a module reports how it ended, such as the consent codes the sample
 * records.
 */
package com.nf.cinterface;

/**
 * Result code plus an optional payload.
 */
public interface CallBack {
    void onCallBack(int code, Object data);
}
