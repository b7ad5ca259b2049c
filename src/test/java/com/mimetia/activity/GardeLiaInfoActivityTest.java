package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The online wallpaper detail: load, favorite, guest paths. */
@RunWith(RobolectricTestRunner.class)
public class GardeLiaInfoActivityTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        myapp.h264_level = 2048;
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        waitFor(() -> a.mWallpaper != null || a.isFinishing());
        return a;
    }

    private void signIn(String phone, String password) throws Exception {
        JSONObject req = ApiClient.buildBaseRequest(context, "用户:登录");
        req.put("数据", new JSONObject().put("手机号", phone).put("密码", password));
        JSONObject reply = new JSONObject(ApiClient.requestWithRetry(req.toString()));
        context.getSharedPreferences("用户", Context.MODE_PRIVATE).edit().putString("token", reply.getString("token"))
                .putInt("type", reply.getInt("type")).commit();
    }

    private static Intent next(Activity a) {
        return org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailShowsInfoAndChoosesAPlayableResource() throws Exception {
        GardeLiaInfoActivity a = open("1001");
        assertEquals("星河映像", a.authorText.getText().toString());
        assertEquals("2024-06-01", a.dateText.getText().toString());
        assertTrue(a.descriptionText.getText().toString().endsWith("星空延时"));
        assertEquals(2048, a.mWallpaper.resource.level);
        assertEquals("3.00MB", a.sizeText.getText().toString().replace(',', '.'));
        assertEquals(3, a.resolutionList.size());
        assertEquals("关注", a.followText.getText().toString());
    }

    @Test
    public void favoriteThenUnfavoriteAsSignedInUser() throws Exception {
        signIn("13800000003", "user1234");
        GardeLiaInfoActivity a = open("1003");
        a.likeIcon.performClick();
        waitFor(() -> a.mWallpaper.hasFavorite && !a.likeInProgress);
        assertTrue(favorites().toString().contains("1003"));
        a.likeIcon.performClick();
        waitFor(() -> !a.mWallpaper.hasFavorite && !a.likeInProgress);
        assertFalse(favorites().toString().contains("1003"));
    }

    private JSONArray favorites() throws Exception {
        JSONArray users = (JSONArray) server.state("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("id").equals("10003")) return users.getJSONObject(i).getJSONArray("favorites");
        }
        throw new AssertionError("no user 10003");
    }

    @Test
    public void guestTappingFavoriteGoesToSignIn() throws Exception {
        GardeLiaInfoActivity a = open("1002");
        a.likeIcon.performClick();
        assertEquals(LoginOrSignActivity.class.getName(), next(a).getComponent().getClassName());
        assertFalse(a.likeInProgress);
    }

    @Test
    public void guestQuotaEndsInSignIn() throws Exception {
        GardeLiaInfoActivity a = null;
        for (int i = 0; i < 6; i++) a = open("1004");
        assertTrue(a.isFinishing());
        assertEquals(LoginOrSignActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
