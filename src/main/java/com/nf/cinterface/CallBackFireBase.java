/*
 * Callback that hands the game the remote config list; the sample appends each list it receives.
 */
package com.nf.cinterface;

import com.nf.model.FBCData;
import com.nf.model.NFList;

/**
 * Receives the remote config values; the list may be null.
 */
public interface CallBackFireBase {
    void onCallBack(NFList<FBCData> list);
}
