package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' AdapterStatus (an ad service that cannot be reached here): the
 * start-up result of one mediation adapter.
 */
public interface AdapterStatus {
    /**
     * The SDK's AdapterStatus also has getInitializationState(), which this stub lacks.
     */
    String getDescription();

    /** Start-up time in milliseconds. */
    int getLatency();
}
