/*
 * Room type converters that map a Date to its epoch-millisecond Long and back, passing null
 * through unchanged.
 */
package com.nf.room.util;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters
{
    @TypeConverter
    public static Date fromTimestamp(Long value)
    {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date)
    {
        return date == null ? null : date.getTime();
    }
}
