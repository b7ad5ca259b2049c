package com.gardelia.tools;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar dates for the calendar widgets, computed by the platform's ChineseCalendar
 * (android.icu, API 24+).
 */
public class LunarCalendar {

    /** The lunar calendar that all widgets share; calls are serialised on it. */
    public static final ChineseCalendar sharedData = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("UTC"));

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The lunar date of the Gregorian date year-month-day (month 1-12), e.g. 2024-02-10 gives "正月初一". */
    public String formatLunarDate(int year, int month, int day) {
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(year, month - 1, day);
        int lunarMonth, lunarDay;
        boolean leap;
        synchronized (sharedData) {
            sharedData.setTimeInMillis(date.getTimeInMillis());
            lunarMonth = sharedData.get(Calendar.MONTH);
            lunarDay = sharedData.get(Calendar.DAY_OF_MONTH);
            leap = sharedData.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        }
        String dayText;
        if (lunarDay <= 10) {
            dayText = "初" + DIGITS[lunarDay - 1];
        } else if (lunarDay < 20) {
            dayText = "十" + DIGITS[lunarDay - 11];
        } else if (lunarDay == 20) {
            dayText = "二十";
        } else if (lunarDay < 30) {
            dayText = "廿" + DIGITS[lunarDay - 21];
        } else {
            dayText = "三十";
        }
        return (leap ? "闰" : "") + MONTHS[lunarMonth] + "月" + dayText;
    }
}
