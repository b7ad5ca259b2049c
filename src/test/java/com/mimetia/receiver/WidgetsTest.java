/*
 * Builds each home-screen widget through Robolectric's widget manager and reads the text of the
 * applied RemoteViews. The widgets covered are the note pair and their editor, the countdown, the
 * lunar calendars and the weather widget fed by a local weather server; the APK update download is
 * also tested. ProviderUpdates adds the ComponentName form of updateAppWidget by routing it to
 * every widget id of that provider, so the providers' updates reach the views createWidget
 * registered. waitFor polls the main looper for asynchronous work. The weather and update tests
 * pass service locations through system properties, which are cleared again.
 */
package com.mimetia.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;


import com.gardelia.tools.LunarCalendar;
import com.gardelia.tools.installapk;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.mimetia.R;
import com.mimetia.TestServer;
import com.mimetia.activity.NoteEditAtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubweather.WeatherStub;

/** The home-screen widgets and the app update download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ProviderUpdates.class)
public class WidgetsTest {
    /** Robolectric's widget manager lacks updateAppWidget(ComponentName, RemoteViews), which the widgets use. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * Turns a provider-wide update into a per-id update for each widget of that provider, so
         * getViewFor returns the new views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run for each test instance, so every test gets its own manager shadow.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * Drains the looper and sleeps 50 ms, up to 200 rounds or about 10 s. It then idles once more
     * and asserts, so a timeout fails the test instead of passing quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private View widget(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget runs the provider's update for a new id, and getViewFor returns the views
        // applied to it.
        return widgets.getViewFor(widgets.createWidget(provider, layout));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void noteWidgetsShowTheSavedTextOrThePromptAndOpenTheEditor() {
        // The big widget reads key text2; the small widget and the small editor use text1, as the
        // next test shows, so with text1 unset the small widget shows its prompt.
        context.getSharedPreferences("note", 0).edit().putString("text2", "买牛奶").commit();
        View big = widget(Note.class, R.layout.note);
        assertEquals("买牛奶", text(big, R.id.note_text));
        assertTrue(big.findViewById(R.id.note_root).hasOnClickListeners());
        View small = widget(SmallNote.class, R.layout.small_note);
        assertEquals("Hi！点我编辑笔记.", text(small, R.id.small_note_text));
    }

    @Test
    public void savingANoteUpdatesTheWidgetAndKeepsItsTapAction() {
        int id = widgets.createWidget(SmallNote.class, R.layout.small_note);
        Intent intent = new Intent(context, NoteEditAtivity.class).putExtra("type", "small");
        ActivityController<NoteEditAtivity> editor = Robolectric.buildActivity(NoteEditAtivity.class, intent).setup();
        // Pausing and resuming the editor must not open a second edit dialog; exactly one is
        // shown.
        editor.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.edit_content).setText("周五开会");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        // Saving from the small editor writes text1, pushes the text to the existing widget and
        // finishes the editor.
        assertEquals("周五开会", context.getSharedPreferences("note", 0).getString("text1", ""));
        View v = widgets.getViewFor(id);
        assertEquals("周五开会", text(v, R.id.small_note_text));
        // The replacement views must still carry the tap action that opens the editor.
        assertTrue(v.findViewById(R.id.small_note_root).hasOnClickListeners());
        assertTrue(editor.get().isFinishing());
    }

    @Test
    public void countdownShowsTodayAndTheDaysTo29October() {
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        // target keeps today's time of day and changes only the date, so the day-of-year
        // difference is the count. For example, 1 October in a non-leap year is day 274 and 29
        // October is day 302, giving 28. After 29 October the same sum goes negative.
        target.set(today.get(Calendar.YEAR), Calendar.OCTOBER, 29);
        View v = widget(CountdownDays.class, R.layout.widget_countdown);
        assertEquals("" + (target.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)), text(v, R.id.countdown_days));
        // Calendar months are 0-based, hence the +1; nothing is zero-padded, so 5 March 2024 gives
        // "-2024-3-5-".
        assertEquals("-" + today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH) + "-", text(v, R.id.countdown_date));
    }

    @Test
    public void lunarDatesAreComputedAndShownOnTheCalendars() {
        LunarCalendar lunar = new LunarCalendar();
        // Fixed Gregorian dates pin the lunar conversion, including a leap month in 2023 and the
        // day before the 2024 lunar new year.
        assertEquals("正月初一", lunar.formatLunarDate(2024, 2, 10));
        assertEquals("八月十五", lunar.formatLunarDate(2024, 9, 17));
        assertEquals("闰二月初一", lunar.formatLunarDate(2023, 3, 22));
        assertEquals("腊月三十", lunar.formatLunarDate(2024, 2, 9));
        Calendar today = Calendar.getInstance();
        // formatLunarDate takes a 1-based month, as the fixed cases such as (2024, 2, 10) show,
        // hence the +1.
        String expected = lunar.formatLunarDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // Both calendars start the lunar line with that date, a space and then the weekday prefix.
        assertTrue(text(widget(WhiteCalendar.class, R.layout.widget_calendar), R.id.calendar_lunar).startsWith(expected + " 周"));
        View small = widget(SmallWhiteCalendar.class, R.layout.widget_small_calendar);
        assertTrue(text(small, R.id.small_calendar_lunar).startsWith(expected + " 周"));
        assertEquals("" + today.get(Calendar.DAY_OF_MONTH), text(small, R.id.small_calendar_day));
    }

    @Test
    public void weatherWidgetShowsTheServicesReport() throws Exception {
        WeatherStub weather = WeatherStub.start(0, "杭州");
        try {
            // Per the expected values, the later observation is shown as current, and the range
            // gives the higher temperature over the lower one.
            weather.observe("yun", "多云", 18);
            weather.observe("yu", "小雨", 21);
            System.setProperty("gardelia.weather", weather.url());
            int id = widgets.createWidget(SmallWeather.class, R.layout.widget_weather);
            // The weather fetch is asynchronous, so the test waits for the city text before
            // reading the other fields.
            waitFor(() -> "杭州".equals(text(widgets.getViewFor(id), R.id.weather_city)));
            View v = widgets.getViewFor(id);
            assertEquals("小雨", text(v, R.id.weather_text));
            assertEquals("21°", text(v, R.id.weather_temp));
            assertEquals("21°/18°", text(v, R.id.weather_range));
        } finally {
            // Cleared in finally so the property does not leak into later tests in the same JVM.
            System.clearProperty("gardelia.weather");
            weather.stop();
        }
    }

    @Test
    public void updateDownloadHandsTheInstallerTheDownloadedPackage() throws Exception {
        // A package of a realistic size, served by a stand-in on a copy of the seed data.
        File data = Files.createTempDirectory("stubserver").toFile();
        // The copied seed data lets the server serve media/app.apk from a temporary directory. The
        // fixed Random seed makes the 6 MB payload identical on every run.
        Files.copy(new File("stubs/server/data.json").toPath(), new File(data, "data.json").toPath());
        File served = new File(data, "media/app.apk");
        served.getParentFile().mkdirs();
        byte[] pkg = new byte[6_000_000];
        new Random(16).nextBytes(pkg);
        Files.write(served.toPath(), pkg);
        // The property is set just for the server's start and cleared right after, so other tests
        // use the default data.
        System.setProperty("stubserver.data", new File(data, "data.json").getPath());
        StubServer server = TestServer.start();
        System.clearProperty("stubserver.data");
        // okdownload takes its context from this provider, so it is set up before downloadApk
        // runs.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Robolectric's file system reports no free space; okdownload pre-allocates the file.
            ShadowStatFs.registerStats(activity.getCacheDir(), 100_000, 100_000, 100_000);
            new installapk().downloadApk(activity, server.baseUrl() + "/media/app.apk");
            // The install intent only appears once the download has finished, so the test waits
            // for any started activity.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The URI must come from the app's file provider authority, and reading it back byte
            // for byte shows the whole package arrived.
            assertEquals("com.mimetia.xmfileprovider", install.getData().getAuthority());
            assertArrayEquals(pkg, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
        } finally {
            server.stop();
        }
    }
}
