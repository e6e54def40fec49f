/*
 * Single-method callback that receives one string value.
 */
package com.nf.cinterface;

public interface CallBackStr {
    void onCallBack(String value);
}
