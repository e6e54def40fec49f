package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' InitializationStatus (an ad service that cannot be reached
 * here): the state of each mediation adapter, keyed by adapter class name.
 */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
