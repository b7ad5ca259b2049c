/*
 * Draws a compact calendar widget from the device's current date: day number, year and month, a
 * lunar date with the weekday, and the day-of-year and week-of-year counts. Both lifecycle
 * callbacks call update(), which rebuilds the full RemoteViews each time and sends it to all
 * SmallWhiteCalendar instances; its logic matches WhiteCalendar except for the layout and view
 * IDs.
 */
package com.mimetia.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.mimetia.R;
import com.mimetia.myapp;
import com.gardelia.tools.LunarCalendar;

import java.util.Calendar;

public class SmallWhiteCalendar extends AppWidgetProvider {
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        this.update();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.update();
    }

    public void update() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12 for both the displayed text and
        // formatLunarDate.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        String weekday;
        switch(today.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekday = "周日";
                break;
            case Calendar.MONDAY:
                weekday = "周一";
                break;
            case Calendar.TUESDAY:
                weekday = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekday = "周三";
                break;
            case Calendar.THURSDAY:
                weekday = "周四";
                break;
            case Calendar.FRIDAY:
                weekday = "周五";
                break;
            case Calendar.SATURDAY:
                weekday = "周六";
                break;
            // Calendar.DAY_OF_WEEK yields SUNDAY through SATURDAY, so this empty fallback only
            // keeps weekday definitely assigned.
            default:
                weekday = "";
                break;
        }

        LunarCalendar lunarCalendar = new LunarCalendar();
        RemoteViews views = new RemoteViews("com.mimetia", R.layout.widget_small_calendar);
        String text = "" + day;
        views.setTextViewText(R.id.small_calendar_day, text);
        text = year + "年" + month + "月";
        views.setTextViewText(R.id.small_calendar_month, text);
        String lunarText = lunarCalendar.formatLunarDate(year, month, day) + " " + weekday;
        views.setTextViewText(R.id.small_calendar_lunar, lunarText);
        String dayOfYearText = "第" + today.get(Calendar.DAY_OF_YEAR) + "天";
        // Day-of-year counts from 1, so February 1 gives 第32天; WEEK_OF_YEAR depends on the default
        // locale's first day of week and minimal days, so early January can fall in the last week
        // of the previous year.
        String progressText = dayOfYearText + " " + "第" + today.get(Calendar.WEEK_OF_YEAR) + "周";
        views.setTextViewText(R.id.small_calendar_progress, progressText);
        AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), SmallWhiteCalendar.class), views);
    }
}
