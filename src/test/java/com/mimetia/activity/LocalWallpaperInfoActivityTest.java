/*
 * Exercises LocalWallpaperInfoActivity on an imported wallpaper that setUp builds on disk: a
 * wallpaper_import folder named by ID that holds an info.json and an empty wallpaper.mp4. Each
 * test opens the screen with the id extra. The tests check the displayed info and the brightness
 * stored in the per-wallpaper "壁纸设置"+ID preferences. They also check the shared "设置变更" flag in
 * "壁纸设置", which is raised only when this wallpaper is myapp.play_manager's current item. Delete
 * must clear the folder, the settings and the play manager entry, and a missing folder must close
 * the screen.
 */
package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.mimetia.R;
import com.mimetia.myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import app.model.FeatureFlag;

/** The imported wallpaper's screen: its info, a playback setting, delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalWallpaperInfoActivityTest {
    /**
     * This id names both the wallpaper's folder and its preference file.
     */
    private static final String ID = "123456789012";
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getFilesDir(), "wallpaper_import/" + ID);
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "info.json"))) {
            // The size of 5120 shows as "5.00MB", so the field is read in kilobytes: 5120 / 1024 =
            // 5.00.
            w.write("{\"id\":\"" + ID + "\",\"name\":\"海边\",\"import_time\":1700000000000,\"duration\":3.5,\"size\":5120,\"has_audio\":false}");
        }
        new File(dir, "wallpaper.mp4").createNewFile();
    }

    private LocalWallpaperInfoActivity open() {
        Intent intent = new Intent(context, LocalWallpaperInfoActivity.class).putExtra("壁纸id", ID);
        return Robolectric.buildActivity(LocalWallpaperInfoActivity.class, intent).setup().get();
    }

    /**
     * Opens the same preference files the activity writes, by name, so the test can read back
     * stored values and reset flags.
     */
    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    @Test
    public void showsInfoAndStoresBrightnessFlaggingOnlyTheCurrentWallpaper() {
        LocalWallpaperInfoActivity activity = open();
        assertEquals("海边", ((TextView) activity.findViewById(R.id.wallpaper_name)).getText().toString());
        assertEquals("5.00MB", ((TextView) activity.findViewById(R.id.size)).getText().toString());

        // Not the current wallpaper: stored, but the live wallpaper is not told.
        prefs("壁纸设置").edit().putBoolean("设置变更", false).commit();
        // A tap on the brightness row shows the seek bar that the next line moves.
        activity.findViewById(R.id.brightness).performClick();
        // The stored brightness is the progress plus 10, and the renderer gets the stored value
        // divided by 100. For example 30 gives 40 and 0.4, and 50 gives 60.
        activity.brightnessSeekBar.setProgress(30);
        assertEquals(40, prefs("壁纸设置" + ID).getInt("亮度", 100));
        assertFalse(prefs("壁纸设置").getBoolean("设置变更", false));
        assertEquals(0.4f, activity.renderer.brightness, 0.001f);

        FeatureFlag current = new FeatureFlag();
        current.key = ID;
        // Inserting an entry whose key is ID makes this wallpaper the play manager's current item.
        myapp.play_manager.insertSong(current);
        // The flag is reset so that the true read below can only come from the second brightness
        // change.
        prefs("壁纸设置").edit().putBoolean("设置变更", false).commit();
        activity.brightnessSeekBar.setProgress(50);
        assertEquals(60, prefs("壁纸设置" + ID).getInt("亮度", 100));
        assertTrue(prefs("壁纸设置").getBoolean("设置变更", false));
    }

    @Test
    public void deleteRemovesFolderSettingsAndPlaylistEntry() {
        FeatureFlag current = new FeatureFlag();
        current.key = ID;
        myapp.play_manager.insertSong(current);
        // The current item and a non-default brightness are set first, so the delete can be seen
        // clearing each of them.
        prefs("壁纸设置" + ID).edit().putInt("亮度", 50).commit();
        LocalWallpaperInfoActivity activity = open();

        activity.findViewById(R.id.button_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the negative button confirms the delete. The idle afterwards runs the work the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dir.exists());
        // 100 is the read default, so getting it back shows the brightness key was removed.
        assertEquals(100, prefs("壁纸设置" + ID).getInt("亮度", 100));
        assertNull(myapp.play_manager.getCurrentSong());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFolderClosesTheScreen() {
        // Deleting the folder before opening makes the screen find no wallpaper, so it finishes
        // itself.
        com.gardelia.tools.MediaUtils.deleteRecursively(dir);
        assertTrue(open().isFinishing());
    }
}
