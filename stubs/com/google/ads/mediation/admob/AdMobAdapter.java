package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Stand-in for Google Mobile Ads' AdMobAdapter (an ad service that cannot be reached here): the
 * class whose network extras bundle carries AdMob's own request options, such as "collapsible"
 * for banners. It is only used as a key of AdRequest.Builder.addNetworkExtrasBundle.
 */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
