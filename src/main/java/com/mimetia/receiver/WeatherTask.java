/*
 * Fetches current weather as JSON over HTTP and renders it into the SmallWeather widget; it runs
 * on the worker thread SmallWeather starts, because myapp.getHttpText is called synchronously
 * here. Only the first entry of the "data" array is used, and any failure leaves the widget as it
 * was.
 */
package com.mimetia.receiver;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import com.mimetia.R;
import com.mimetia.myapp;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherTask implements Runnable {
    @Override
    public final void run() {
        try {
            // The service's address is a setting, like the API's (gardelia.weather).
            String url = System.getProperty("gardelia.weather", "https://v0.yiketianqi.com/api") + "?unescape=1&version=v91&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET";
            String response = myapp.getHttpText(url);
            try {
                JSONObject root = new JSONObject(response);
                int iconRes = 0;
                String city = root.optString("city", "获取失败");
                // getJSONArray and getJSONObject throw JSONException when "data" is missing or
                // empty, which the inner catch absorbs; the optString calls below fall back to
                // defaults instead.
                JSONObject today = root.getJSONArray("data").getJSONObject(0);
                // Every listed code picks the same drawable; an absent field defaults to "yun",
                // and any unlisted code leaves iconRes at 0.
                switch (today.optString("wea_img", "yun")) {
                    case "xue":
                    case "lei":
                    case "shachen":
                    case "wu":
                    case "bingbao":
                    case "yun":
                    case "yu":
                    case "yin":
                    case "qin":
                        iconRes = R.drawable.weather_icon;
                        break;
                    default:
                        break;
                }
                RemoteViews views = new RemoteViews("com.mimetia", R.layout.widget_weather);
                views.setTextViewText(R.id.weather_city, city);
                views.setTextViewText(R.id.weather_text, today.optString("wea", "NaN"));
                views.setTextViewText(R.id.weather_temp, today.optString("tem", "NaN") + "°");
                views.setTextViewText(R.id.weather_range,
                        today.optString("tem1", "NaN") + "°/" + today.optString("tem2", "NaN") + "°");
                views.setImageViewResource(R.id.weather_icon_view, iconRes);
                AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), SmallWeather.class), views);
            }
            catch(JSONException e) {
                // Leave the widget unchanged.
            }
        }
        catch(Exception e) {
            // Leave the widget unchanged.
        }
    }
}
