/*
 * Robolectric tests for IndexActivity and its fragments, against a StubServer started for each
 * test. prefs opens a named private preferences file, used to seed state before an activity is
 * built and to read back what it wrote. signIn mirrors a login: it calls the server through
 * ApiClient, stores the reply's fields under 用户, and broadcasts 用户信息刷新 so open screens refresh.
 * Other tests drive dialogs, permission results and exposure uploads, one of them against a raw
 * HttpServer whose reply can't be read.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ApiClient;
import com.gardelia.tools.CipherUtil;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.feed.ProfileFragment;
import app.ui.ComponentInstallDialog;
import stubserver.StubServer;

/** Issue 4: the main screen's tabs, drawer, profile header, widget cards, ad gate and exposures. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String title(IndexActivity a, int tab) {
        return ((TextView) a.tabBar.g[tab].getChildAt(1)).getText().toString();
    }

    /** Signs in through the server's login path and stores the reply as the login task does. */
    private void signIn(String phone, String password) throws Exception {
        JSONObject request = ApiClient.buildBaseRequest(context, "用户:登录");
        request.put("数据", new JSONObject().put("手机号", phone).put("密码", password));
        JSONObject reply = new JSONObject(ApiClient.requestWithRetry(request.toString()));
        // apply updates the in-memory preferences before returning, so receivers of the broadcast
        // below already read the new user.
        prefs("用户").edit().putString("token", reply.getString("token")).putString("id", reply.getString("id"))
                .putString("name", reply.getString("name")).putString("face", reply.getString("face"))
                .putBoolean("show_ad", reply.getBoolean("show_ad")).putInt("type", reply.getInt("type"))
                .putString("creator_id", reply.getString("creator_id")).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("用户信息刷新"));
        // LocalBroadcastManager delivers on the main looper, so draining it runs the receivers
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenHasFourTabsAndTheDrawer() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals(4, a.tabBar.g.length);
        assertEquals("首页", title(a, 0));
        assertEquals("我的", title(a, 3));
        assertEquals(4, a.viewPager.getAdapter().getCount());
        a.tabBar.g[2].performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.viewPager.getCurrentItem());
        assertTrue(a.tabBar.g[2].isSelected());
        assertFalse(a.tabBar.g[0].isSelected());

        assertTrue(a.mineFragment.isAdded());
        // The mine fragment shows myapp.versionName, and its help row opens WebViewActivity titled
        // 使用帮助.
        assertEquals(myapp.versionName, a.mineFragment.txt.getText().toString());
        a.mineFragment.helpLy.performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("使用帮助", help.getStringExtra("标题名称"));
    }

    @Test
    public void drawerOffersANewerVersionUntilIgnored() {
        // Seeded before the activity is built so it reads these values during setup; the vip entry
        // and a dialog must appear.
        prefs("版本").edit().putInt("最新版本", 5).putInt("旧版本", 5).putString("标题", "新版本").apply();
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.mineFragment.vip.getVisibility());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The neutral button stores 5 under 忽略版本.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, prefs("版本").getInt("忽略版本", 0));

        // After the reset, a second activity must open no dialog now that 5 is stored as ignored.
        ShadowDialog.reset();
        Robolectric.buildActivity(IndexActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void profileHeaderFollowsTheStoredUser() throws Exception {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        a.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        ProfileFragment profile = a.profileFragment;
        // Signed out: the hint shows, the name is hidden and there are four menu entries.
        assertEquals(View.VISIBLE, profile.loginHint.getVisibility());
        assertEquals(View.GONE, profile.nameText.getVisibility());
        assertEquals(4, profile.menuItems.size());

        // A creator account fills in the name and id and adds 创作中心 but not 管理.
        signIn("13800000002", "creator123");
        assertEquals(View.GONE, profile.loginHint.getVisibility());
        assertEquals("星河映像", profile.nameText.getText().toString());
        assertEquals("id:10002", profile.idText.getText().toString());
        assertTrue(profile.menuItems.contains("创作中心"));
        assertFalse(profile.menuItems.contains("管理"));

        // In the same fragment, an admin account replaces 创作中心 with 管理 and brings the count to
        // five.
        signIn("13800000001", "admin123");
        assertTrue(profile.menuItems.contains("管理"));
        assertFalse(profile.menuItems.contains("创作中心"));
        assertEquals(5, profile.menuItems.size());
    }

    @Test
    public void widgetCardOpensItsInstallDialog() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        a.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        a.widgetFragment.countdownCard.performClick();
        ShadowLooper.idleMainLooper();
        ComponentInstallDialog dialog = (ComponentInstallDialog) a.getSupportFragmentManager().findFragmentByTag("ab");
        assertNotNull(dialog);
        assertEquals("倒时日", ((TextView) dialog.getView().findViewById(R.id.component_title)).getText().toString());
    }

    @Test
    public void storagePermissionAnswersReachTheCallback() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // The first call shows a dialog, and even its negative button goes on to request the
        // permission with code 1024. The denied result then reaches the callback as false.
        a.requestStoragePermission(answers::add);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(1024, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), answers);

        // With both storage permissions granted, the callback receives true before the call
        // returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.requestStoragePermission(answers::add);
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void adGateRunsButTheStandInHasNoAd() {
        // Enabling 开启广告 with zero delays makes the ad gate run during setup.
        prefs("广告").edit().putBoolean("开启广告", true).putString("广告位id", "slot1").putLong("首次延时", 0).putLong("同意时间", 0).apply();
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        // No fragment under the tag "tag" and no 上次广告时间 saved: the gate ran, but no ad was shown.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag"));
        assertFalse(prefs("广告").contains("上次广告时间"));
    }

    @Test
    public void exposuresAreUploadedWhenTheScreenStops() throws Exception {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // server.state returns the stub's live wallpaper JSON, so its exp counter can be read
        // after the upload.
        JSONObject wallpaper = ((JSONArray) server.state("wallpapers")).getJSONObject(0);
        long before = wallpaper.getLong("exp");
        // The id queued here is expected to be uploaded when the activity stops.
        ActivityStateHelper.exposures.add(wallpaper.getString("id"));
        controller.pause().stop();
        // Polls up to 80 × 100 ms = 8 s for the queue to empty.
        for (int i = 0; i < 80 && !ActivityStateHelper.exposures.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ActivityStateHelper.exposures.isEmpty());
        // exp rose by exactly one for the single queued id.
        assertEquals(before + 1, wallpaper.getLong("exp"));
    }

    @Test
    public void anUnreadableReplyKeepsTheExposuresWithoutACrash() throws Exception {
        // A 200 reply that decrypts but isn't gzip: the request ends as "httpErr".
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch answered = new CountDownLatch(1);
        // Encrypted with the same key that is set as ApiClient.clientKey below, so the reply
        // decrypts.
        byte[] body = CipherUtil.encryptAes("key", "{}").getBytes();
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Counted down after the body is sent, so the test knows the request reached this
            // server.
            answered.countDown();
        });
        plain.start();
        // The gardelia.api property points requests at this local server's port.
        System.setProperty("gardelia.api", "http://127.0.0.1:" + plain.getAddress().getPort() + "/api");
        ApiClient.clientKey = "key";
        // The handshake is marked valid and just done, so the request uses clientKey as it stands.
        ApiClient.handshakeValid = true;
        ApiClient.handshakeTime = System.currentTimeMillis();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on any thread without its own handler lands here and shows up in crashes.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityStateHelper.exposures.add("w-later");
            ActivityStateHelper.reportExposures(context);
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            // An extra 500 ms lets the client finish handling the reply after the server answered.
            Thread.sleep(500);
            assertEquals("[]", crashes.toString());
            // remove returns true only if the id was still queued, which shows the failed upload
            // kept it; it also empties the shared queue for later tests.
            assertTrue(ActivityStateHelper.exposures.remove("w-later"));
        } finally {
            // Restoring the previous handler and stopping the server keeps other tests unaffected
            // even when an assert fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            plain.stop(0);
        }
    }
}
