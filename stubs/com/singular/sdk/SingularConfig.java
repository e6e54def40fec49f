package com.singular.sdk;

import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Singular's SingularConfig (Singular is an attribution service that cannot be reached here): the
 * keys, properties and handlers that Singular.init starts the SDK with; StubSingularServer shows what the running
 * SDK was given.
 */
public class SingularConfig {

    private final String apiKey;
    private final String secret;
    private final Map<String, String> globalProperties = new LinkedHashMap<>();
    private SingularDeviceAttributionHandler deviceAttributionHandler;
    private Intent linkIntent;
    private SingularLinkHandler linkHandler;
    private long linkTimeoutSec;
    private boolean oaidCollection;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    /** Adds a property sent with every session and event; an existing key is replaced only when overrideExisting. */
    public SingularConfig withGlobalProperty(String key, String value, boolean overrideExisting) {
        if (overrideExisting || !globalProperties.containsKey(key)) {
            globalProperties.put(key, value);
        }
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.deviceAttributionHandler = handler;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler, long shortLinkResolveTimeoutSec) {
        this.linkIntent = intent;
        this.linkHandler = handler;
        this.linkTimeoutSec = shortLinkResolveTimeoutSec;
        return this;
    }

    public SingularConfig withOAIDCollection() {
        this.oaidCollection = true;
        return this;
    }

    String getApiKey() {
        return apiKey;
    }

    String getSecret() {
        return secret;
    }

    Map<String, String> getGlobalProperties() {
        return Collections.unmodifiableMap(globalProperties);
    }

    SingularDeviceAttributionHandler getDeviceAttributionHandler() {
        return deviceAttributionHandler;
    }

    Intent getLinkIntent() {
        return linkIntent;
    }

    SingularLinkHandler getLinkHandler() {
        return linkHandler;
    }

    long getLinkTimeoutSec() {
        return linkTimeoutSec;
    }

    boolean isOAIDCollectionEnabled() {
        return oaidCollection;
    }
}
