/*
 * Exercises the live wallpaper engine and its VideoPlayer under Robolectric. setUp starts the
 * service and writes a two-item playlist at index 0, plus a 10 s minimum and the settings change
 * flag. It then creates the engine and does by hand the GL thread's step of giving the renderer a
 * SurfaceTexture, which starts the first load. Most tests drive the engine by setting the
 * decoder's frame duration and calling its completion callback, or by a visibility change. They
 * then check the stored index, wallpaper path, tick count and minimum. One test drives VideoPlayer
 * alone with a blocking shadow decoder to check thread order on a volume change.
 */
package com.mimetia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelia.tools.VideoPlayer;
import com.mimetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The live wallpaper: engine start, the current item, rotation, settings flag, error toast. */
@RunWith(RobolectricTestRunner.class)
public class GardeLiaServiceTest {
    private GardeLiaService service;
    private GardeLiaService.VideoEngine engine;

    private SharedPreferences prefs(String name) {
        // Multi-process mode matches the mode the settings screen writes in.
        return service.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    @Before
    public void setUp() {
        service = Robolectric.setupService(GardeLiaService.class);
        // Item 0 is expected under wallpaper_import and item 1 under wallpaper_downloaded, so the
        // two entries cover both locations.
        prefs("播放列表").edit()
                .putString("播放列表", "[{\"id\":\"111111111111\"},{\"id\":\"2222222222\"}]")
                .putInt("当前播放", 0).commit();
        prefs("壁纸设置").edit().putInt("最短播放时长", 10).putBoolean("设置变更", true).commit();
        engine = (GardeLiaService.VideoEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // What the GL thread does once its texture exists: hand it over and start the first load.
        engine.renderer.renderer.surfaceTexture = new SurfaceTexture(0);
        engine.renderer.surfaceTextureReady();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Destroys the engine so each test starts from a new one.
        engine.onDestroy();
    }

    @Test
    public void firstLoadPlaysTheCurrentItemAndShowsTheDecoderError() {
        assertTrue("the default clip is copied out of the assets",
                new File(service.getFilesDir(), "none_wallpaper/v1.mp4").length() > 0);
        assertFalse(engine.setupPending);
        assertEquals(service.getFilesDir() + "/wallpaper_import/111111111111/wallpaper.mp4", engine.wallpaperPath);
        assertEquals(10, engine.minPlaySeconds);
        // Loading reads the change flag and writes it back to false, so the same settings are not
        // treated as new again.
        assertFalse("the change flag is taken", prefs("壁纸设置").getBoolean("设置变更", true));
        // No decoder here: the player's own error path reports the file as unplayable, as a toast.
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The toast uses a custom layout, so the text is read from its message view; it carries
        // the player's error code 1.
        assertEquals("本设备不支持该视频:1", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void raisingTheVolumeEndsTheOldDecodeThreadBeforeTheNewOne() throws Exception {
        String path = new File(service.getFilesDir(), "sound.mp4").getPath();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 16, 16);
        // The video track gets a 1 s duration so prepare() succeeds, unlike the import case where
        // a missing duration fails.
        video.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[64]);
        // The first decode thread is held inside its first frame.
        AtomicReference<Thread> first = new AtomicReference<>();
        CountDownLatch decoding = new CountDownLatch(1);
        CountDownLatch hold = new CountDownLatch(1);
        // Only the first thread to reach the decoder is recorded and blocked; later decode
        // threads, including the one the volume change starts, pass straight through.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            if (first.compareAndSet(null, Thread.currentThread())) {
                decoding.countDown();
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            }
        }));
        VideoPlayer player = new VideoPlayer();
        player.wallpaperPath = path;
        player.errorCallback = (code, message) -> { };
        assertTrue(player.prepare());
        player.play();
        assertTrue(decoding.await(5, TimeUnit.SECONDS));
        // Releases the hold after 500 ms from a separate thread, so the old decode thread can only
        // end while setVolume is already running.
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            hold.countDown();
        }).start();
        player.setVolume(50);
        // A false isAlive means the held thread had ended by the time setVolume returned.
        assertFalse("the old thread is gone before the new one starts", first.get().isAlive());
        player.release();
    }

    @Test
    public void sequentialModeMovesOnAfterTheMinimumTime() {
        prefs("播放列表").edit().putString("播放模式", "顺序播放").commit();
        // Reloads with the new play mode; the default mode, used in the next test, stays on one
        // item.
        engine.restartPlayback(false);
        // 15000 ms exceeds the 10 s minimum, so one completion counts as enough play time to move
        // on.
        engine.decoder.frameDurationMs = 15000;
        engine.decoder.completionCallback.onComplete();
        assertEquals(1, prefs("播放列表").getInt("当前播放", -1));
        assertEquals(service.getFilesDir() + "/wallpaper_downloaded/2222222222/wallpaper.mp4", engine.wallpaperPath);
        engine.decoder.frameDurationMs = 15000;
        engine.decoder.completionCallback.onComplete();
        // With two items, index 1 plus one wraps back to 0.
        assertEquals("the list wraps around", 0, prefs("播放列表").getInt("当前播放", -1));
    }

    @Test
    public void singleLoopStaysOnTheSameItem() {
        engine.decoder.frameDurationMs = 15000;
        engine.decoder.completionCallback.onComplete();
        engine.decoder.completionCallback.onComplete();
        assertEquals(0, prefs("播放列表").getInt("当前播放", -1));
        // Each completion adds a tick, but single loop never advances, so the index and path stay
        // on item 0.
        assertEquals(2, engine.playedTicks);
        assertEquals(service.getFilesDir() + "/wallpaper_import/111111111111/wallpaper.mp4", engine.wallpaperPath);
    }

    @Test
    public void aSettingsChangeReloadsWhenTheWallpaperShowsAgain() {
        // A nonzero tick count lets the test see the reload reset it.
        engine.playedTicks = 3;
        prefs("壁纸设置").edit().putInt("最短播放时长", 30).putBoolean("设置变更", true).commit();
        // Becoming visible with the flag set reloads the settings: the 30 s minimum is taken,
        // ticks restart and the flag is cleared.
        engine.onVisibilityChanged(true);
        assertEquals(30, engine.minPlaySeconds);
        assertEquals("a reload starts the count again", 0, engine.playedTicks);
        assertFalse(prefs("壁纸设置").getBoolean("设置变更", true));
    }
}
