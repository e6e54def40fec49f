/*
 * String helpers: a per-thread reusable StringBuilder, null-safe emptiness and equality checks,
 * type detection from a name suffix, MD5 hashing to uppercase hex, and splitting of simple
 * condition expressions. The Equals variants delegate to Eq and EqI, and getMD5 formats its digest
 * with bytesToHex.
 */
package com.nf.util;

import android.text.TextUtils;

import com.nf.constant.NFDataType;
import com.nf.util.debug.NFDebug;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;
import java.util.regex.Pattern;

public class NFString
{
    private static final ThreadLocal<StringBuilder> mStringBuilder = ThreadLocal.withInitial(() -> new StringBuilder());
    /**
     * The two-character alternatives come before the single < and >, so "a<=1" splits into "a" and
     * "1" rather than leaving "=1".
     */
    private static final Pattern SPLIT_OPERATOR_PATTERN = Pattern.compile("(<=)|(>=)|(>)|(<)|(==)|(&&)|(\\|\\|)");
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");
    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static StringBuilder AcquireCleanBuilder()
    {
        var stringBuilder = mStringBuilder.get();
        if(stringBuilder == null)
        {
            stringBuilder = new StringBuilder();
            mStringBuilder.set(stringBuilder);
        }
        // The same builder comes back on each call from one thread, so a caller must finish with
        // it before anything on that thread calls this again, or its contents are wiped.
        stringBuilder.setLength(0);
        return stringBuilder;
    }

    public static StringBuilder NewBuilder()
    {
        return new StringBuilder();
    }

    public static boolean IsEmpty(String str)
    {
        return TextUtils.isEmpty(str);
    }

    public static boolean IsNullOrEmpty(String str)
    {
        return str == null || str.isEmpty();
    }

    public static boolean IsNullOrEmptyList(String str)
    {
        // True for null, "" or the literal "[]"; "[ ]" with a space does not count as empty.
        return IsNullOrEmpty(str) || Eq("[]", str);
    }

    public static boolean IsNullOrEmptyOrPlaceholder(String str)
    {
        if(IsNullOrEmpty(str)) return true;
        return str.contains("NullOrEmpty");
    }

    /**
     * The suffix decides the type: "coins_int" gives Int, while "name" or null gives String.
     */
    public static int CheckDataType(String value)
    {//1=Integer; 2=Long; 3=Double; 4=Boolean; 5=Json; 6=String
        if(value == null) return NFDataType.String;
        if(value.endsWith("_int"))    return NFDataType.Int;
        if(value.endsWith("_long"))   return NFDataType.Long;
        if(value.endsWith("_double")) return NFDataType.Double;
        if(value.endsWith("_bool"))   return NFDataType.Bool;
        if(value.endsWith("_json"))   return NFDataType.Json;
        return NFDataType.String;
    }

    /**
     * Returns an empty string for null input or when hashing throws; otherwise 32 uppercase hex
     * characters.
     */
    public static String getMD5(String message)
    {
        if (message == null) return "";

        String rs = "";
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(message.getBytes(StandardCharsets.UTF_8));

            byte[] resultByte = messageDigest.digest();
            rs = bytesToHex(resultByte);

        }
        catch (Exception e)
        {
            NFDebug.LogE("nf_common", e);
        }

        return rs;
    }
    public static String bytesToHex(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0) return "";

        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++)
        {
            // Masking with 0xFF turns the signed byte into 0..255; byte 0xAF (-81) becomes 175,
            // giving HEX_ARRAY[10] 'A' and HEX_ARRAY[15] 'F'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String[] SplitStr(String str)
    {
        if(str == null) return new String[0];
        // For example "lv>=3&&vip==1" gives ["lv", "3", "vip", "1"]; the operators are dropped.
        return SPLIT_OPERATOR_PATTERN.split(str);
    }

    public static boolean IsNumeric(String str)
    {
        if (IsNullOrEmpty(str))
        {
            return false;
        }
        else
        {
            // matches requires the whole string to be ASCII digits, so "-1", "1.5" and " 7" are
            // false.
            var matcher = NUMBER_PATTERN.matcher(str);
            return matcher.matches();
        }
    }

    @Deprecated
    public static boolean Equals(String first, String second)
    {
        // The two-argument form compares ignoring case, unlike Eq.
        return Equals(first, second, true);
    }
    public static boolean Eq(String first, String second)
    {
        return Objects.equals(first, second);
    }
    public static boolean EqI(String first, String second)
    {
        if(first == null) return second == null;
        return first.equalsIgnoreCase(second);
    }
    public static boolean Contains(String str, String part)
    {
        // An empty part gives false here, although String.contains would return true for it.
        if(IsEmpty(str) || IsEmpty(part)) return false;
        return str.contains(part);
    }
    @Deprecated
    public static boolean EqualsCaseSensitive(String first, String second)
    {
        return Eq(first, second);
    }
    @Deprecated
    public static boolean EqualsIgnoreCase(String first, String second)
    {
        return EqI(first, second);
    }
    public static boolean Equals(String first, String second, boolean isIgnoreCase)
    {
        return isIgnoreCase ? EqI(first, second) : Eq(first, second);
    }
}
