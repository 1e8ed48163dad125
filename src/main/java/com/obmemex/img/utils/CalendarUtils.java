/*
 * Computes a festival flag from the current local date by building zero-padded month and day
 * strings and comparing them against fixed values; returns 0 when nothing matches.
 */
package com.obmemex.img.utils;

import android.text.TextUtils;

import java.util.Calendar;

public class CalendarUtils
{


    /**
     * 返回今日所过节日标记符
     * 1,  元旦 (1月1日)
     * 2,  2018年2月16日
     *
     * @return 节日标记符, 不是节日时为 0
     */
    public static int festivalFlag()
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = String.valueOf(month);
        if (monthStr.length() <= 1)
        {
            // Calendar.MONTH counts from zero, so the pre-increment shifts it before comparison:
            // January's 0 becomes "01".
            monthStr = "" + "0" + ++month;
        }
        String dayStr = String.valueOf(day);
        if (dayStr.length() <= 1)
        {
            // Pads single-digit days, e.g. 1 becomes "01".
            dayStr = "" + "0" + day;
        }

        if (TextUtils.equals(monthStr, "01") && TextUtils.equals(dayStr, "01"))
        {
            return 1;
        } else if (year == 2018 && TextUtils.equals(monthStr, "02") && TextUtils.equals(dayStr, "16"))
        {
            return 2;
        }
        return 0;
    }
}
