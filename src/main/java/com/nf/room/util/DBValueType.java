/*
 * Declares four constants naming boolean, integer, string and double value kinds.
 */
package com.nf.room.util;

public enum DBValueType
{
    BOOLEAN,
    INTEGER,
    STRING,
    DOUBLE,
}
