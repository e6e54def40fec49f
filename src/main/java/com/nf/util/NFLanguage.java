package com.nf.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import com.nf.util.debug.NFDebug;

import java.util.Locale;

public class NFLanguage
{
    /**
     * Stays null until setAppLanguage is called. Until then GetLanguage returns "".
     */
    private static Context mContext = null;

    public static Locale getSystemLocale()
    {
        return Locale.getDefault();
    }

    public static String GetLanguage(int id)
    {
        if(mContext != null)
        {
            return mContext.getString(id);
        }
        return "";
    }

    /**
     * Reads the device-wide system configuration, not the app's resources. On exception it falls
     * back to Locale.getDefault(). Callers still null-check the result.
     */
    private static Locale getLocale()
    {
        Locale l = null;
        try
        {
            l =  ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
        catch (Exception e)
        {
            NFDebug.LogE(">>Location getlocal err " + e.getMessage());
            l = Locale.getDefault();
        }
        return l;
    }

    public static String getCountry()
    {
        String countryName = "";
        Locale l = getLocale();
        if (l != null)
            countryName = l.getDisplayCountry();
        return countryName;
    }

    public static String getCountryCode()
    {
        String countryCode = "";
        Locale l = getLocale();
        if (l != null)
            countryCode = l.getCountry();
        return countryCode;
    }

    public static String getLanguage()
    {
        String language  = "";
        Locale l = getLocale();
        if (l != null)
            language = l.getLanguage();
        return language;
    }

    /**
     * The stored context decides which resources GetLanguage's getString lookups resolve against.
     */
    public static void setAppLanguage(Context context)
    {
        mContext = context;
    }
}
