/*
 * A model record whose eventType field lets the analytics adapters tell records apart.
 */
package com.nf.analytics.model;

import com.nf.model.ModelBase;

/**
 * A record handed to the analytics adapters; eventType tells them what it is.
 */
public class AnalyticsModel extends ModelBase {
    public String eventType;
}
