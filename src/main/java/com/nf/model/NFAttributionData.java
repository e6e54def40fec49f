/*
 * Model holding only the attribution network name, which ModelBase serializes as JSON.
 */
package com.nf.model;

/**
 * Install attribution as delivered by the attribution SDK.
 */
public class NFAttributionData extends ModelBase {
    public String mNetwork;
}
