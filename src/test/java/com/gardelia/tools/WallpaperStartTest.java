/*
 * Tests for starting the live wallpaper and for playlist edge rules on the shared
 * myapp.play_manager. One inserts an item and calls wallpaper_start.start, then checks the current
 * item, the stored 当前播放 index and the chooser intent aimed at the app's service. Another forces
 * the current index to -1 before a removal. The last sends a video share to
 * ImportWallpaperActivity with no registered device and expects it to finish.
 */
package com.gardelia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.model.FeatureFlag;

import com.mimetia.activity.ImportWallpaperActivity;
import com.mimetia.myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Set as wallpaper, the playlist's removal and append rules, and the share import's device gate. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStartTest {

    private static FeatureFlag item(String key) {
        FeatureFlag flag = new FeatureFlag();
        flag.key = key;
        return flag;
    }

    @Test
    public void setAsWallpaperMakesItCurrentAndOpensTheChooserForTheService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        myapp.play_manager.insertSong(item("1000000001"));
        wallpaper_start.start(activity);

        assertEquals("1000000001", myapp.play_manager.getCurrentSong().key);
        // The default of -1 makes a missing value fail; the stored index must be 0.
        assertEquals(0, activity.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).getInt("当前播放", -1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // Both the package and the class of the component handed to the chooser are checked.
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals("com.mimetia.service.GardeLiaService", service.getClassName());
        assertEquals(activity.getPackageName(), service.getPackageName());
    }

    @Test
    public void removingWithoutACurrentItemKeepsTheRest() {
        PlaylistManager manager = myapp.play_manager;
        manager.addLast(item("111111111111"));
        manager.addLast(item("222222222222"));
        assertEquals("an append to an empty list becomes current", "111111111111", manager.getCurrentSong().key);
        assertEquals(2, manager.playlist.size());

        // Forcing -1 means there is no current item; removal must drop the row and leave the index
        // at -1 rather than shift it.
        manager.currentIndex = -1;
        manager.removeSong(item("111111111111"));
        assertEquals(1, manager.playlist.size());
        assertEquals(-1, manager.currentIndex);
        assertNull(manager.getCurrentSong());
    }

    @Test
    public void aSharedVideoIsRefusedWithoutARegisteredDevice() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/1"));
        // Only create() runs, and the activity must already be finishing after it.
        ImportWallpaperActivity activity = Robolectric.buildActivity(ImportWallpaperActivity.class, send).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("请打开app主页后重试", ShadowToast.getTextOfLatestToast());
        // The refused share leaves videoUri null.
        assertNull(activity.videoUri);
    }
}
