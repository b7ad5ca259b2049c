/*
 * Tests the privacy gate on MainActivity, the privacy-policy link, and InitActivity's start-up
 * against a fresh server per test. Each test starts activities with Robolectric and checks the
 * next started intent, the SharedPreferences files the app writes and, where relevant, the
 * server's own state via server.state. InitActivity works in the background, so its tests poll the
 * main looper with waitForNextActivity or waitForStatus before asserting. setUp starts the server
 * before every test and tearDown stops it after, so no server state carries from one test to the
 * next.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.InitActivity;
import com.mimetia.activity.MainActivity;
import com.mimetia.activity.WebViewActivity;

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

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the privacy gate and the start-up against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Replaced in every setUp; tests read and edit its state maps directly to shape what the app
     * receives.
     */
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

    /**
     * Opens the named preferences file the app itself writes, letting assertions check what was
     * stored.
     */
    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the activity has started another one, or 8 s pass. */
    private Intent waitForNextActivity(InitActivity activity) throws InterruptedException {
        // 80 passes with a 100 ms sleep each bound the wait; getNextStartedActivity consumes the
        // intent it returns.
        for (int i = 0; i < 80; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Unlike waitForNextActivity it returns silently on timeout, so the caller's assertions report
     * the failure.
     */
    private void waitForStatus(InitActivity activity) throws InterruptedException {
        // Sleeps before idling so background replies have time to post their callbacks to the main
        // looper.
        for (int i = 0; i < 80 && activity.statusText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void disagreeSavesNothingAndAgreeOpensInit() {
        // On a fresh application no agreement is stored, so the panel must be visible.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.privacyPanel.getVisibility());
        first.disagreeButton.performClick();
        assertTrue(first.isFinishing());
        // Disagreeing must neither store the 已同意 flag nor start another screen.
        assertFalse(prefs("隐私协议230807").contains("已同意"));
        assertNull(shadowOf(first).getNextStartedActivity());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.agreeButton.performClick();
        assertTrue(prefs("隐私协议230807").getBoolean("已同意", false));
        // Any stored agreement time above the default 0 shows that agreeing recorded one.
        assertTrue(prefs("广告").getLong("同意时间", 0) > 0);
        assertEquals(InitActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // Once agreed, the panel is skipped.
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third launch reads the 已同意 flag written by the second and goes straight to
        // InitActivity.
        assertEquals(View.GONE, third.privacyPanel.getVisibility());
        assertEquals(InitActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensWebView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spanned text = (Spanned) main.agreementText.getText();
        // The agreement text is expected to hold exactly two links; the second, links[1], is the
        // privacy-policy one.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // The span is clicked directly rather than through a touch event, which is enough to start
        // the WebViewActivity intent.
        links[1].onClick(main.agreementText);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("隐私政策", intent.getStringExtra("标题名称"));
        assertEquals("http://help.app.example/yszc230816.html", intent.getStringExtra("网页地址"));
        // With no network the page isn't loaded: a 加载失败 snackbar shows instead.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page take its no-network branch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Lets posted UI work, such as showing the snackbar, run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("隐私政策", page.titleText.getText().toString());
        assertTrue(hasText(page.getWindow().getDecorView(), "加载失败"));
        // No URL recorded on the WebView shadow means loadUrl was never called.
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; unlike printTexts it
     * does not check visibility.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startRegistersDeviceStoresConfigAndOpensIndex() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // A null result means nothing started within about 8 seconds.
        Intent next = waitForNextActivity(init);
        assertNotNull(next);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        String deviceId = prefs("设备").getString("设备id", "");
        // The stored device id must have 32 characters and be known to the server's devices map.
        assertEquals(32, deviceId.length());
        assertTrue(((JSONObject) server.state("devices")).has(deviceId));
        // These three values come from the server's remote config, showing InitActivity copied it
        // into local preferences.
        assertEquals("发现新版本", prefs("版本").getString("标题", ""));
        assertEquals(600, prefs("广告").getLong("延时", 0));
        assertTrue(prefs("杂项").getBoolean("开启壁纸保存", false));
    }

    @Test
    public void unreachableServerBeforeRegistrationShowsStatus() throws Exception {
        // Points the API at port 1 on the loopback address, overriding the address
        // TestServer.start set, so requests fail before a device id can be registered.
        System.setProperty("gardelia.api", "http://127.0.0.1:1/api");
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitForStatus(init);
        assertEquals("配置文件加载错误", init.statusText.getText().toString());
        assertNull(shadowOf(init).getNextStartedActivity());
        // An empty device id shows registration never succeeded.
        assertEquals("", prefs("设备").getString("设备id", ""));
    }

    @Test
    public void forcedUpgradeAboveVersionCodeBlocksEntry() throws Exception {
        ((JSONObject) server.state("远程配置")).getJSONObject("版本").put("强制升级版本", 2).put("标题", "必须升级");
        // The remote config was changed before launch, so InitActivity reads the raised
        // forced-upgrade value on its first fetch.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitForStatus(init);
        // The upgrade prompt is expected as the latest dialog shown, and no next screen may start
        // while it is up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(init).getNextStartedActivity());
        assertEquals("", prefs("设备").getString("设备id", ""));
        // The forced-upgrade value is stored even though entry is blocked and no device id is
        // registered.
        assertEquals(2, prefs("版本").getInt("强制升级版本", 0));
    }
}
