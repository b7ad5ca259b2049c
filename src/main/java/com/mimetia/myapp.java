package com.mimetia;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.danikula.videocache.HttpProxyCacheServer;
import com.liulishuo.okdownload.OkDownloadProvider;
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
    /** Local proxy for the preview and download of online videos. */
    public static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The highest level among the AVC decoders, as MediaCodecInfo.CodecProfileLevel's AVCLevel
        // constants (the server's scale: 2048 = level 4, 1080p); 0 when there is none.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (!info.isEncoder() && type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : info.getCapabilitiesForType(type).profileLevels) {
                        h264_level = Math.max(h264_level, profileLevel.level);
                    }
                }
            }
        }
        play_manager = new PlaylistManager();
        play_manager.initialize(this, true);
        proxy = new HttpProxyCacheServer(this);
        // The download library's own provider would set this; the manifest is not merged with it.
        OkDownloadProvider.context = this;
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
