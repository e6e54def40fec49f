package com.singular.sdk;

import java.util.Map;

/**
 * Stand-in for Singular's SingularDeviceAttributionHandler (Singular is an attribution service that cannot be
 * reached here): told on the main thread the device attribution that StubSingularServer delivers.
 */
public interface SingularDeviceAttributionHandler {

    void onDeviceAttributionInfoReceived(Map<String, Object> attributionInfo);
}
