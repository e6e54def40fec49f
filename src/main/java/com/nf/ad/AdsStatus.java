/*
 * The states an ad unit moves through, from having no ad to shown, closed, failed or clicked.
 */
package com.nf.ad;

/**
 * The state of one ad unit.
 */
public enum AdsStatus {
    Ad_None,
    Ad_Ready,
    Ad_Show,
    Ad_Close,
    Ad_Failed,
    Ad_Try,
    Ad_Click
}
