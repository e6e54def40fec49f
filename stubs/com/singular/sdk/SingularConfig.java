package com.singular.sdk;

import android.content.Intent;

/**
 * Stand-in for Singular's SingularConfig (Singular is an attribution service that cannot be reached here): the
 * keys and handlers that Singular.init starts the SDK with. Nothing here reads the global properties, the link
 * intent and timeout or the OAID choice back, so the stand-in keeps only the keys and the handlers.
 */
public class SingularConfig {

    private final String apiKey;
    private final String secret;
    private SingularDeviceAttributionHandler deviceAttributionHandler;
    private SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    /** A property sent with every session and event (not kept: see above). */
    public SingularConfig withGlobalProperty(String key, String value, boolean overrideExisting) {
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.deviceAttributionHandler = handler;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler, long shortLinkResolveTimeoutSec) {
        this.linkHandler = handler;
        return this;
    }

    public SingularConfig withOAIDCollection() {
        return this;
    }

    String getApiKey() {
        return apiKey;
    }

    String getSecret() {
        return secret;
    }

    SingularDeviceAttributionHandler getDeviceAttributionHandler() {
        return deviceAttributionHandler;
    }

    SingularLinkHandler getLinkHandler() {
        return linkHandler;
    }
}
