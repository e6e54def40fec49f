/*
 * Time helpers: elapsed-day counts from a start timestamp, Handler-based delayed posting on the
 * current or main thread, and a check whether today is past a given date, with a Calendar path
 * below API 26.
 */
package com.nf.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

public class NFTimes
{
    public static final long Hour_Millis = 60 * 60 * 1000;
    public static final long Day_Millis = Hour_Millis * 24;

    public static long DiffDays(long initDayTick)
    {
        long diffMillis = System.currentTimeMillis() - initDayTick;
        // Whole 24-hour periods since initDayTick, rounded toward zero; 47 hours gives 1.
        return diffMillis / Day_Millis;
    }

    public static long DiffCalendarDays(long initDayTick)
    {
        long nowTime = System.currentTimeMillis();
        long diffMillis = nowTime - initDayTick;
        long passDays = diffMillis / Day_Millis;
        Date date = new Date(initDayTick + passDays * Day_Millis);

        Calendar loginCalendar = Calendar.getInstance();
        loginCalendar.setTime(date);
        int loginDay = loginCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(nowTime));
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        // Example: start 23:00 on the 1st, now 01:00 on the 2nd; 2 hours give passDays 0, day 1
        // differs from day 2 so it becomes 1, and the final increment returns 2.
        if (loginDay != nowDay)
            ++passDays;

        ++passDays;

        return passDays;
    }

    public static void PostDelayed(Runnable run, long delayMillis)
    {
        // Binds to the calling thread's Looper, so it throws on a thread without one;
        // PostMainDelayed targets the main thread instead.
        new Handler().postDelayed(run, delayMillis);
    }

    public static void PostMainDelayed( Runnable run, long delayMillis )
    {
        new Handler(Looper.getMainLooper()).postDelayed(run, delayMillis);
    }

    public static long CurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static long DiffTimeMillis(long absTimeMillis)
    {
        return System.currentTimeMillis() - absTimeMillis;
    }

    public static boolean IsAfter(int year, int month, int day)
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            return LocalDate.now().isAfter(LocalDate.of(year, month, day));
        }
        else
        {
            Calendar calendarNow = Calendar.getInstance();
            Calendar calendarThen = Calendar.getInstance();
            // Calendar months start at 0, hence month - 1 to match the 1-based LocalDate month.
            calendarThen.set(year, month - 1, day);
            return calendarNow.after(calendarThen);
        }
    }
}
