/*
 * Carries one config entry to the game: its key, its raw string value, its source and a type code.
 */
package com.nf.model;

/**
 * One remote config value handed to the game.
 */
public class FBCData extends ModelBase {
    public String mKey;
    /**
     * Where the value came from: 0 static, 1 default, 2 remote.
     */
    public int mSource;
    /**
     * The type read from the key's suffix (NFString.CheckDataType).
     */
    public int mDataType;
    public String mValue;
}
