package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Mobile Ads' MediationExtrasReceiver (an ad service that cannot be reached
 * here): the marker of adapter classes that take a network extras bundle in an AdRequest.
 */
public interface MediationExtrasReceiver {
}
