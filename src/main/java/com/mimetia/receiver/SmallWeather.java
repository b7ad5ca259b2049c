/*
 * Weather widget provider that renders nothing itself: each enable or update event starts a new
 * thread running WeatherTask, keeping its network request off the main thread that delivers these
 * callbacks.
 */
package com.mimetia.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class SmallWeather extends AppWidgetProvider {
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
        new Thread(new WeatherTask()).start();
    }
}
