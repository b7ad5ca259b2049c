package com.mimetia.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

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

    /**
     * Redraws every instance with the day, the year and month, the lunar date plus weekday, and
     * the day and week of the year.
     */
    public void update() {
        Calendar today = Calendar.getInstance();
        int year = today.get(1);
        // Calendar months are zero-based, so formatLunarDate and the title get 1–12.
        int month = today.get(2) + 1;
        int day = today.get(5);
        String weekday;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        switch(today.get(7)) {
            case 1:
                weekday = "周日";
                break;
            case 2:
                weekday = "周一";
                break;
            case 3:
                weekday = "周二";
                break;
            case 4:
                weekday = "周三";
                break;
            case 5:
                weekday = "周四";
                break;
            case 6:
                weekday = "周五";
                break;
            case 7:
                weekday = "周六";
                break;
            default:
                weekday = "";
                break;
        }

        LunarCalendar lunarCalendar = new LunarCalendar();
        RemoteViews views = new RemoteViews("com.mimetia", 2131427529);
        String text = "" + day;
        views.setTextViewText(2131231460, text);
        text = year + "年" + month + "月";
        views.setTextViewText(2131231459, text);
        String lunarText = "" + lunarCalendar.formatLunarDate(year, month, day) + " " + weekday;
        views.setTextViewText(2131231457, lunarText);
        String dayOfYearText = "第" + today.get(6) + "天";
        // WEEK_OF_YEAR follows the locale's first day of week and can differ by device. Day 45 in
        // week 7 reads "第45天 第7周".
        String progressText = dayOfYearText + " " + "第" + today.get(3) + "周";
        views.setTextViewText(2131231458, progressText);
        AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), SmallWhiteCalendar.class), views);
    }
}
