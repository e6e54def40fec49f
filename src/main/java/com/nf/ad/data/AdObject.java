/*
 * Holds one remote ad row; AddAdObject wraps each parsed AdConfigData in one of these.
 */
package com.nf.ad.data;

/**
 * One configured ad slot: its placement configuration.
 */
public class AdObject {
    public AdConfigData mAdConfigData;
}
