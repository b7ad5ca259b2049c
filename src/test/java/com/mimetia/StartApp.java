/*
 * Drives the app from its launcher entry to the first screen that opens nothing further, using the
 * server from TestServer.start, and stops that server in a finally block whatever happens. Each
 * pass of the loop builds the activity named by the last started intent, taps the agree button
 * when a MainActivity still shows its privacy panel, then polls the main looper for the next
 * started intent. The loop ends when polling yields nothing, and the last activity built is the
 * one printed and rendered. print and printTexts walk the decor view depth-first and print only
 * the texts of views that are shown.
 */
package com.mimetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimetia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: its name doesn't end in Test): brings up the stand-in server,
 * launches the manifest's launcher activity in Robolectric, agrees to the privacy panel, follows
 * the screens it opens, prints the texts of the last one and draws its window to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started before any activity, since TestServer.start sets the gardelia.api, gardelia.key
        // and proxy system properties the app reads when it runs.
        StubServer server = TestServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // A package with no launcher activity yields null here, so the loop body never runs.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            while (intent != null) {
                // The intent's component class is loaded by name and narrowed to Activity, so a
                // non-Activity class fails with ClassCastException; setup() drives the new
                // activity through create, start and resume.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("[start] screen: " + activity.getClass().getSimpleName());
                // The panel is only visible while no agreement is stored, so later runs skip the
                // tap and go straight to polling.
                if (activity instanceof MainActivity && ((MainActivity) activity).privacyPanel.getVisibility() == View.VISIBLE) {
                    print(activity);
                    System.out.println("[start] tapping 同意");
                    ((MainActivity) activity).agreeButton.performClick();
                }
                // Cleared so the outer loop stops unless the polling below finds a newly started
                // activity.
                intent = null;
                // At most 50 passes of about 100 ms each, so a screen that opens nothing within
                // roughly 5 seconds counts as the last one.
                for (int i = 0; i < 50 && intent == null; i++) {
                    // Runs the callbacks that background work has posted to the main thread; a
                    // startActivity issued from such a callback shows up only after this.
                    ShadowLooper.idleMainLooper();
                    intent = shadowOf(activity).getNextStartedActivity();
                    Thread.sleep(100);
                }
            }
            // Here activity is the screen that started nothing within the polling window.
            print(activity);
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            // Real pixels reach the bitmap because the class runs in NATIVE graphics mode; the
            // size comes from the laid-out decor view of the 360 by 640 dp xhdpi configuration.
            window.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] window drawn to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("[start] texts on " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * isShown is false if this view or any ancestor is hidden, so a whole hidden subtree is
     * skipped at its root; TextViews with empty text print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
