/*
 * Wraps Android's Base64 codec with the NO_WRAP flag, so encoded output has no line breaks and
 * decoding expects one unbroken string. The String overloads convert their input to bytes and pass
 * it to the byte[] versions. Every method catches any exception, logs it through NFDebug and
 * returns null instead of throwing.
 */
package com.nf.util;

import android.util.Base64;

import com.nf.util.debug.NFDebug;

import java.nio.charset.StandardCharsets;

public class AESUtil {
    public static String Base64Decode(String s){
        return Base64Decode(s.getBytes());
    }
    public static String Base64Decode(byte[] s) {
        try {
            // Decoded bytes are read as UTF-8. If the input is invalid, Base64DecodeToByte returns
            // null, and the String constructor then throws inside this try, so the result is also
            // null.
            return new String(Base64DecodeToByte(s), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return null;
    }

    public static byte[] Base64DecodeToByte(byte[] s) {
        try {
            return Base64.decode(s, Base64.NO_WRAP);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return null;
    }
    public static byte[] Base64DecodeToByte(String s) {
        try {
            return Base64.decode(s, Base64.NO_WRAP);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return null;
    }
    public static String Base64Encode(String s){
        return Base64Encode(s.getBytes());
    }
    public static String Base64Encode(byte[] s) {
        try {
            return new String(Base64.encode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
        return null;
    }
}
