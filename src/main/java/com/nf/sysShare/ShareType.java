package com.nf.sysShare;

/**
 * What is shared, with the MIME type the share intent carries.
 */
public enum ShareType {
    TEXT("text/plain"),
    IMAGE("image/*"),
    AUDIO("audio/*"),
    VIDEO("video/*"),
    FILE("*/*");

    private final String mType;

    ShareType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
