package com.singular.sdk;

/**
 * Stand-in for Singular's SingularLinkHandler (Singular is an attribution service that cannot be reached here):
 * told on the main thread the deep link that StubSingularServer delivers.
 */
public interface SingularLinkHandler {

    void onResolved(SingularLinkParams singularLinkParams);
}
