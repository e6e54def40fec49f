/*
 * Plain holder for JSON binding; it has a field for executeName only.
 */
package com.nf.google;

/**
 * The JSON payload of an "Empty" Play Core event: executeName is the real action.
 */
public class CallData {
    public String executeName;
}
