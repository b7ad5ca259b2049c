/*
 * Drives GardeLiaInfoActivity under Robolectric against a StubServer that is started before each
 * test and stopped after it. Each test opens the screen through open(), which passes the wallpaper
 * id extra and then idles the main looper in waitFor until the wallpaper has loaded or the screen
 * closes itself. signIn writes a token and type into the "用户" preferences before the screen is
 * opened, so that screen runs as that user. Assertions read the activity's fields and views
 * directly, and the favorite test also reads the server's stored user records. The download test
 * then hosts LocalWallpaperFragment to check that the download shows up in that tab and that a
 * delete removes it there too.
 */
package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;

import com.gardelia.tools.ApiClient;
import com.mimetia.TestServer;
import com.mimetia.myapp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.feed.LocalWallpaperFragment;
import stubserver.StubServer;

/** The online wallpaper detail: load, favorite, guest paths, download, the 下载 tab and delete. */
@RunWith(RobolectricTestRunner.class)
public class GardeLiaInfoActivityTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Every test starts from this decoder level. The resource-choice test raises it before
        // opening the screen.
        myapp.h264_level = 2048;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, idling the main looper on each pass so that results
     * posted from background work get delivered. The last idle runs anything posted during the
     * final sleep, and the assert makes a timeout fail the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private GardeLiaInfoActivity open(String id) throws InterruptedException {
        Intent intent = new Intent(context, GardeLiaInfoActivity.class).putExtra("壁纸id", id);
        GardeLiaInfoActivity a = Robolectric.buildActivity(GardeLiaInfoActivity.class, intent).setup().get();
        // isFinishing is also accepted because a screen that closes itself, as in the guest quota
        // test, never sets mWallpaper, and waiting for it alone would time out.
        waitFor(() -> a.mWallpaper != null || a.isFinishing());
        return a;
    }

    /**
     * Logs in with a synchronous ApiClient call and commits the returned token and type, so the
     * preferences are written before the next open reads them. Unlike ManageTest, this helper does
     * not check the status code first.
     */
    private void signIn(String phone, String password) throws Exception {
        JSONObject req = ApiClient.buildBaseRequest(context, "用户:登录");
        req.put("数据", new JSONObject().put("手机号", phone).put("密码", password));
        JSONObject reply = new JSONObject(ApiClient.requestWithRetry(req.toString()));
        context.getSharedPreferences("用户", Context.MODE_PRIVATE).edit().putString("token", reply.getString("token"))
                .putInt("type", reply.getInt("type")).commit();
    }

    /**
     * Returns the next intent the activity started, or null if it started none. The tests use it
     * to see which screen a tap led to.
     */
    private static Intent next(Activity a) {
        return org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailShowsInfoAndChoosesAPlayableResource() throws Exception {
        // A stored 2K preference on a device that plays 2K but not 4K previews the 2K resource.
        context.getSharedPreferences("用户偏好分辨率", 0).edit().putInt("用户偏好分辨率", 2).commit();
        myapp.h264_level = 16384;
        GardeLiaInfoActivity a = open("1000001001");
        assertEquals("星河映像", a.authorText.getText().toString());
        assertEquals("2024-06-01", a.dateText.getText().toString());
        assertTrue(a.descriptionText.getText().toString().endsWith("星空延时"));
        // The chosen resource's level matches the stored preference of 2.
        assertEquals(2, a.mWallpaper.resource.resLevel);
        // The size text is formatted with the default locale, which may use a comma as the decimal
        // mark, so the comma is normalised before comparing.
        assertEquals("5.50MB", a.sizeText.getText().toString().replace(',', '.'));
        assertEquals(3, a.resolutionList.size());
        assertEquals("关注", a.followText.getText().toString());
    }

    @Test
    public void favoriteThenUnfavoriteAsSignedInUser() throws Exception {
        // favorites() looks up the server record with id 10003, which this test takes to be the
        // account behind this phone number.
        signIn("13800000003", "user1234");
        GardeLiaInfoActivity a = open("1000001003");
        a.likeIcon.performClick();
        // The test waits for likeInProgress to clear as well as for the flag, so the second click
        // starts only after the first request has ended.
        waitFor(() -> a.mWallpaper.hasFavorite && !a.likeInProgress);
        assertTrue(favorites().toString().contains("1000001003"));
        // likeColor reads the fill colour of the icon's GradientDrawable. One value marks a
        // favorite and the other marks no favorite.
        assertEquals(0xFFE53935, likeColor(a));
        a.likeIcon.performClick();
        waitFor(() -> !a.mWallpaper.hasFavorite && !a.likeInProgress);
        assertFalse(favorites().toString().contains("1000001003"));
        assertEquals(0xFFBDBDBD, likeColor(a));
    }

    private static int likeColor(GardeLiaInfoActivity a) {
        return ((GradientDrawable) a.likeIcon.getDrawable()).getColor().getDefaultColor();
    }

    /**
     * Scans the server's users array for id "10003" and returns its favorites array. If that user
     * is absent it throws, so a changed seed fails loudly instead of passing on an empty list.
     */
    private JSONArray favorites() throws Exception {
        JSONArray users = (JSONArray) server.state("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("id").equals("10003")) return users.getJSONObject(i).getJSONArray("favorites");
        }
        throw new AssertionError("no user 10003");
    }

    @Test
    public void guestTappingFavoriteGoesToSignIn() throws Exception {
        // Nobody signs in here, so the screen runs as a guest.
        GardeLiaInfoActivity a = open("1000001002");
        a.likeIcon.performClick();
        assertEquals(LoginOrSignActivity.class.getName(), next(a).getComponent().getClassName());
        // likeInProgress stays false, which shows the tap redirected to sign-in without starting a
        // favorite request.
        assertFalse(a.likeInProgress);
    }

    @Test
    public void guestQuotaEndsInSignIn() throws Exception {
        GardeLiaInfoActivity a = null;
        // Each guest open counts toward the view limit. By the last of six opens the screen
        // finishes itself and routes to sign-in.
        for (int i = 0; i < 6; i++) a = open("1000001004");
        assertTrue(a.isFinishing());
        assertEquals(LoginOrSignActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void downloadStoresTheWallpaperListsItAndDeletes() throws Exception {
        // Robolectric's file system reports no free space and decodes no video: give it both.
        ShadowStatFs.registerStats(context.getCacheDir(), 1000, 1000, 1000);
        // The path must match the temporary file the download writes, so that the retriever
        // returns this 20x40 frame when it probes that file.
        ShadowMediaMetadataRetriever.addFrame(context.getCacheDir() + "/download.ing", 0, Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888));
        GardeLiaInfoActivity a = open("1000001005");
        // A tap on the action panel starts the download. downloadState becomes "网络已下载" once the
        // files are in place.
        a.actionPanel.performClick();
        waitFor(() -> a.downloadState.equals("网络已下载"));
        File dir = new File(context.getFilesDir(), "wallpaper_downloaded/1000001005");
        // The names are sorted because File.list gives no order.
        assertEquals(Arrays.asList("cover.webp", "info.json", "wallpaper.mp4"), Arrays.asList(dir.list()).stream().sorted().toList());
        // The served file is found by taking the last path segment of the resource source under
        // stubs/server/media, for example ".../x.mp4" gives "x.mp4". Equal lengths show the whole
        // video was copied.
        File served = new File("stubs/server/media", a.mWallpaper.resource.source.replaceAll(".*/", ""));
        assertEquals(served.length(), new File(dir, "wallpaper.mp4").length());
        assertEquals("设为壁纸", a.actionText.getText().toString());

        // The fragment is hosted in a separate plain activity. commitNow runs its lifecycle at
        // once, so its items are loaded before the asserts.
        LocalWallpaperFragment tab = new LocalWallpaperFragment();
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tab).commitNow();
        assertEquals(1, tab.items.size());
        assertEquals("1000001005", tab.items.get(0).id);

        // The dialog's negative button performs the delete. The open tab then drops the entry too,
        // which shows the delete reaches it without the tab being reopened.
        a.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dir.exists());
        assertEquals(0, tab.items.size());
    }

    @Test
    public void downloadTheRetrieverCannotOpenIsReportedUnsupported() throws Exception {
        ShadowStatFs.registerStats(context.getCacheDir(), 1000, 1000, 1000);
        // Making the retriever throw on the temporary file acts as an unreadable video. The screen
        // must report it as unsupported, reset downloadState and leave no wallpaper folder.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(context.getCacheDir() + "/download.ing"), new IllegalArgumentException());
        GardeLiaInfoActivity a = open("1000001005");
        a.actionPanel.performClick();
        waitFor(() -> "下载失败:不支持的视频".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络未下载", a.downloadState);
        assertFalse(new File(context.getFilesDir(), "wallpaper_downloaded/1000001005").exists());
    }
}
