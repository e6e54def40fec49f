/*
 * Single-method callback that receives one untyped object, such as ActivityMgr's foreground
 * notice.
 */
package com.nf.cinterface;

public interface CallBack1 {
    void onCallBack(Object obj);
}
