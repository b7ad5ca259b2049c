/*
 * Covers the video picker and the main screen's import flow. video() writes an MP4 box header into
 * a Movies folder and a text file at the storage root, so the picker's listing shows which entries
 * are filtered out. The picker tests walk folders by clicking rows and then check the activity
 * result. The import tests hand a path to IndexActivity as an activity result and poll the main
 * looper until the loading dialog closes. They then assert the failure toast and that nothing
 * imported is left behind. Robolectric's media shadows supply a frame, a track and a decoder where
 * a test needs them.
 */
package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;

import com.mimetia.R;
import com.mimetia.TestServer;
import com.mimetia.myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Picking a video in the file browser and importing it from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoImportTest {

    /**
     * Only an 8-byte box header is written, enough for an .mp4 name but not a playable video;
     * notes.txt sits at the root beside Movies so the listing test can see it left out.
     */
    private static File video() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        File clip = new File(movies, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return clip;
    }

    /**
     * Idles 100 ms first so the RecyclerView lays out its rows, since
     * findViewHolderForAdapterPosition returns null for unbound rows and the chained call would
     * throw. It idles again afterwards so the click's effects settle.
     */
    private static void tap(VideoSelectActivity activity, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity.localFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPickInTheFileBrowserReturnsThePath() throws Exception {
        File clip = video();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        // Page 1 holds the local file browser; idling lets it list the storage root.
        activity.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The root lists only the Movies folder: notes.txt is dropped, leaving one entry.
        assertEquals("only folders and videos are listed", "[" + clip.getParent() + "]", activity.localFragment.fileList.toString());

        tap(activity, 0);
        // Inside a folder, row 0 is the ".." parent entry and the clip follows at row 1.
        assertEquals("[.., " + clip + "]", activity.localFragment.fileList.toString());
        // Back inside a subfolder goes up one level instead of finishing the activity.
        activity.onBackPressed();
        assertEquals("Back walks up", 1, activity.localFragment.fileList.size());
        assertFalse(activity.isFinishing());

        // Opens Movies again at row 0, then taps the clip at row 1, which ends the picker with the
        // path as its result.
        tap(activity, 0);
        tap(activity, 1);
        // The import tests below hand this same result code to the main screen.
        assertEquals(7616, shadowOf(activity).getResultCode());
        assertEquals(clip.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterARecreateClosesThePicker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // recreate() rebuilds the activity as after a configuration change; Back on the new
        // instance at the top level must finish it.
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().recreate().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImportWithoutADecoderFailsAndLeavesNothingBehind() throws Exception {
        // The server is started before IndexActivity is built and is stopped in finally, so a
        // failing assertion does not leave it running.
        StubServer server = TestServer.start();
        try {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            index.selectVideoCard.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(index).getNextStartedActivityForResult();
            assertEquals(VideoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

            // Skips the picker's UI: the result intent carries the path from video() straight to
            // the main screen.
            shadowOf(index).receiveResult(pick.intent, 7616, new Intent().putExtra("path", video().getPath()));
            assertTrue(index.loadingDialog.isShowing());
            // The import finishes asynchronously, so the loop sleeps and drains the main looper up
            // to 50 times, about 5 s, until the dialog closes.
            for (int i = 0; i < 50 && index.loadingDialog.isShowing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(index.loadingDialog.isShowing());
            assertEquals("导入失败，您的设备不支持该视频", ShadowToast.getTextOfLatestToast());
            // list() is null if wallpaper_import was never created and empty if it was cleaned up;
            // either way no partial import remains.
            String[] imported = new File(index.getFilesDir(), "wallpaper_import").list();
            assertTrue(imported == null || imported.length == 0);
            // The failed import must not have given the play manager a current item.
            assertNull(myapp.play_manager.getCurrentSong());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aVideoTrackWithoutADurationFailsTheImport() throws Exception {
        StubServer server = TestServer.start();
        try {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            String path = video().getPath();
            // A thumbnail frame, a video track and a decoder are all present, but
            // createVideoFormat sets no duration key; the import must still fail with the same
            // message.
            ShadowMediaMetadataRetriever.addFrame(index, Uri.parse(path), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[64]);
            // The decoder's callback does nothing with the buffers it receives.
            ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
            index.selectVideoCard.performClick();
            shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivityForResult().intent, 7616, new Intent().putExtra("path", path));
            for (int i = 0; i < 50 && index.loadingDialog.isShowing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("导入失败，您的设备不支持该视频", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aShareWithoutAVideoEndsInTheReadError() throws Exception {
        // A device id is stored first; the send intent has a video type but no stream extra, so
        // there is no video to read.
        RuntimeEnvironment.getApplication().getSharedPreferences("设备", Context.MODE_PRIVATE).edit().putString("设备id", "d1").commit();
        ImportWallpaperActivity activity = Robolectric.buildActivity(ImportWallpaperActivity.class,
                new Intent(Intent.ACTION_SEND).setType("video/mp4")).setup().get();
        // Polls for up to about 5 s until the error dialog appears.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Dismissing the error dialog must close the share activity.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
