/*
 * Static locale helpers. Country and language come from the first locale of the system Resources
 * configuration, falling back to Locale.getDefault. GetLanguage resolves string resource ids
 * through a Context that setAppLanguage must store first.
 */
package com.nf.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import com.nf.util.debug.NFDebug;

import java.util.Locale;

public class NFLanguage
{
    /**
     * Static and set only by setAppLanguage; until then GetLanguage returns an empty string for
     * every id.
     */
    private static Context mContext = null;

    public static Locale getSystemLocale()
    {
        // Returns the process default locale, which can differ from the system configuration
        // locale that getLocale reads.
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

    private static Locale getLocale()
    {
        Locale locale = null;
        try
        {
            locale =  ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
        catch (Exception e)
        {
            NFDebug.LogE(">>Location getlocal err " + e.getMessage());
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static String getCountry()
    {
        String countryName = "";
        Locale locale = getLocale();
        // The null check keeps the result an empty string when no locale was found.
        if (locale != null)
            countryName = locale.getDisplayCountry();
        return countryName;
    }

    public static String getCountryCode()
    {
        String countryCode = "";
        Locale locale = getLocale();
        // Region code such as "KR", the same form as the keys of UtilMap.CountryCode; it is empty
        // when the locale has no region.
        if (locale != null)
            countryCode = locale.getCountry();
        return countryCode;
    }

    public static String getLanguage()
    {
        String language  = "";
        Locale locale = getLocale();
        if (locale != null)
            language = locale.getLanguage();
        return language;
    }

    public static void setAppLanguage(Context context)
    {
        mContext = context;
    }
}
