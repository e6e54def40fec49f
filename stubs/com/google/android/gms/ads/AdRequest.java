package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' AdRequest (an ad service that cannot be reached here): the
 * targeting of one request. It keeps the network extras bundles added per adapter class; the
 * banner stand-in reads the "collapsible" extra of the AdMob adapter from it.
 */
public class AdRequest {
    /**
     * Only network extras are kept here; the SDK's AdRequest.Builder also carries targeting such
     * as keywords and a content URL, which this stub lacks.
     */
    private final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras;

    protected AdRequest(Builder builder) {
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
    }

    /** The bundle added for that adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        Bundle extras = networkExtras.get(adapterClass);
        return extras == null ? null : new Bundle(extras);
    }

    public static class Builder {
        private final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras = new HashMap<>();

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras == null ? new Bundle() : new Bundle(networkExtras));
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
