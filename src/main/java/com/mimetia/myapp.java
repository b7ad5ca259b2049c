package com.mimetia;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.gardelia.tools.PlaylistManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The application: keeps the app context, the playlist and the device facts that screens read.
 */
public class myapp extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    public static PlaylistManager play_manager;
    public static String versionName = "";
    public static int h264_level;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        play_manager = new PlaylistManager();
        play_manager.initialize(this, true);
    }

    public static Context getContext() {
        return context;
    }

    /** Blocking GET of a text page. */
    public static String getHttpText(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
