package com.nf.ad;

/**
 * Marker for a listener attached to one ad unit (AdInterface.setCallBack).
 */
public interface AdCallback {
}
