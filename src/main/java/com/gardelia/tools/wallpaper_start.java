/*
 * Opens the system live-wallpaper picker with the app's service preselected, unless that service
 * is already the wallpaper. When the direct picker is missing it falls back to the general
 * chooser, then to a toast.
 */
package com.gardelia.tools;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** Hands the app's live wallpaper service to the system's chooser unless it already is the wallpaper. */
public class wallpaper_start {

    /** The app's live wallpaper service. */
    public static final String SERVICE = "com.mimetia.service.GardeLiaService";

    public static void start(Activity activity) {
        // Leaves the calling screen open.
        start(activity, false);
    }

    /** finish: close the calling screen afterwards. */
    public static void start(Activity activity, boolean finish) {
        // When the service is already running no picker opens, but finish still applies.
        if (!WallpaperIsRunning(activity)) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // The component is built from the activity's own package and the fixed service class
            // name.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity.getPackageName(), SERVICE));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                } catch (ActivityNotFoundException ignored) {
                    app.ui.ToastUtil.showToast("无法打开动态壁纸设置");
                }
            }
        }
        // Finishes the activity even when no picker opened or it failed to open.
        if (finish) {
            activity.finish();
        }
    }

    public static boolean WallpaperIsRunning(Context context) {
        // getWallpaperInfo gives null for a static wallpaper, so that case is false; otherwise
        // both package and service class must match.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && info.getPackageName().equals(context.getPackageName())
                && info.getServiceName().equals(SERVICE);
    }
}
