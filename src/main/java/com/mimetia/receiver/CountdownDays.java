/*
 * Shows today's date and a day count until October 29 of the current year in a home-screen widget.
 * Both lifecycle callbacks call update(), which rebuilds the whole RemoteViews and pushes it to
 * every instance of this provider through the application context from myapp.
 */
package com.mimetia.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.mimetia.R;
import com.mimetia.myapp;

import java.util.Calendar;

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

    public void update() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1 above; fields are not zero-padded, so March 7
        // renders as "-YYYY-3-7-".
        String dateText = "-" + year + "-" + month + "-" + day + "-";
        Calendar target = Calendar.getInstance();
        // October 29 of the current year.
        target.set(today.get(Calendar.YEAR), Calendar.OCTOBER, 29);
        // Subtracting day-of-year numbers counts days within one year: in a common year October 2
        // (day 275) gives 302 - 275 = 27, and after October 29 the result is negative.
        int daysLeft = target.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        RemoteViews views = new RemoteViews("com.mimetia", R.layout.widget_countdown);
        views.setTextViewText(R.id.countdown_date, dateText);
        views.setTextViewText(R.id.countdown_days, "" + daysLeft);
        AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), CountdownDays.class), views);
    }
}
