package com.mimetia.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.mimetia.myapp;
import com.gardelia.tools.LunarCalendar;

import java.util.Calendar;

/**
 * Widget showing the current date and a countdown to October 29; it refreshes only when enabled or
 * updated.
 */
public class CountdownDays extends AppWidgetProvider {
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
     * Updates every instance of this provider at once; the context passed to the callbacks is
     * unused.
     */
    public void update() {
        Calendar today = Calendar.getInstance();
        int year = today.get(1);
        int month = today.get(2) + 1;
        int day = today.get(5);
        // No zero padding: March 5 gives "-<year>-3-5-".
        String dateText = "-" + year + "-" + month + "-" + day + "-";
        int dateViewId = 2131231379;
        Calendar target = Calendar.getInstance();
        // Zero-based month 9, so October 29 of the current year.
        target.set(today.get(1), 9, 29);
        // Both dates are in the same year, so the day-of-year difference is the count: October 1
        // gives 28. The count turns negative after October 29.
        int daysLeft = target.get(6) - today.get(6);
        // Static field read; the value is not used.
        Object lunarData = LunarCalendar.sharedData;
        RemoteViews views = new RemoteViews("com.mimetia", 2131427525);
        views.setTextViewText(dateViewId, dateText);
        views.setTextViewText(2131231378, "" + daysLeft);
        AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), CountdownDays.class), views);
    }
}
