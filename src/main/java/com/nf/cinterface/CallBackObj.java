/*
 * Single-method callback that receives one untyped object, so a lambda can supply it.
 */
package com.nf.cinterface;

public interface CallBackObj {
    void onCallBack(Object obj);
}
