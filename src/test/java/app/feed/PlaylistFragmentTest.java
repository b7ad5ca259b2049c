/*
 * Robolectric tests for the playlist screen, seeded through the shared myapp.play_manager. seed
 * writes an info.json for each of three imported wallpapers under wallpaper_import and appends a
 * matching FeatureFlag, so names and durations come from files and order comes from the manager.
 * open hosts the fragment in a plain activity and drains the main looper so that the rows are
 * bound before row fetches a view holder by position.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.PlaylistAdapter;
import app.model.FeatureFlag;
import app.timeout.FileUtils;

import com.mimetia.myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The playlist tab: its rows, the three play modes, removing a row and the 继续播放 bar. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    /** Three imported wallpapers through the app's own append; the first becomes current. */
    private static void seed(Context context) {
        String[] ids = {"100000000001", "100000000002", "100000000003"};
        // Durations of 25, 0 and 40 seconds; the 0 gives a clip with no length once the first is
        // removed.
        float[] durations = {25, 0, 40};
        for (int i = 0; i < ids.length; i++) {
            File dir = new File(context.getFilesDir(), "wallpaper_import/" + ids[i]);
            dir.mkdirs();
            // Each name is 视频 plus the index, so rows can be matched by title.
            FileUtils.writeStringToFile("{\"id\":\"" + ids[i] + "\",\"name\":\"视频" + i + "\",\"import_time\":1,\"duration\":"
                    + durations[i] + ",\"size\":2048,\"has_audio\":false}", dir + "/info.json");
            FeatureFlag flag = new FeatureFlag();
            flag.key = ids[i];
            // The first append to an empty list becomes current, as WallpaperStartTest also
            // checks.
            myapp.play_manager.addLast(flag);
        }
    }

    private static PlaylistFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaylistFragment fragment = new PlaylistFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Draining lets posted binding finish before view holders are looked up.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static PlaylistAdapter.WallpaperHolder row(PlaylistFragment fragment, int position) {
        // RecyclerView returns null for a position that is not laid out, so callers need open to
        // have run first.
        return (PlaylistAdapter.WallpaperHolder) fragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void playModesAreStoredAndARemovedRowLeavesTheList() {
        Context context = RuntimeEnvironment.getApplication();
        seed(context);
        PlaylistFragment fragment = open();
        assertEquals(3, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals("视频0", row(fragment, 0).titleView.getText().toString());
        assertEquals("单张循环 shows the played time alone", "0:00", row(fragment, 0).sizeView.getText().toString());

        fragment.sequentialButton.performClick();
        // The chosen mode is saved under 播放模式 in the 播放列表 preferences and mirrored on the manager.
        assertEquals("顺序播放", context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).getString("播放模式", ""));
        assertEquals("顺序播放", myapp.play_manager.playMode);
        assertEquals(View.VISIBLE, fragment.sequentialCheck.getVisibility());
        assertEquals(View.GONE, fragment.singleLoopCheck.getVisibility());
        // Worked through: 60 / 25 rounds up to 3 plays, and 3 × 25 = 75 s, shown as 1:15.
        assertEquals("25 s plays three times to reach the 60 s minimum", "0:00/1:15", row(fragment, 0).sizeView.getText().toString());

        fragment.randomButton.performClick();
        assertEquals("随机播放", context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).getString("播放模式", ""));
        assertEquals(View.VISIBLE, fragment.randomCheck.getVisibility());

        // Back in 顺序播放, remove the current row through its menu: the next one (a zero-length
        // clip) becomes current.
        fragment.sequentialButton.performClick();
        // The menu button opens a popup list; a click on item 0 there removes the row.
        row(fragment, 0).menuButton.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Removal deletes the wallpaper's folder on disk as well as its row.
        assertFalse(new File(context.getFilesDir(), "wallpaper_import/100000000001").exists());
        assertEquals(2, fragment.items.size());
        assertEquals("100000000002", myapp.play_manager.getCurrentSong().key);
        assertEquals("视频1", row(fragment, 0).titleView.getText().toString());
        assertEquals("a zero-length clip still ends the cycle count", "0:00/0:00", row(fragment, 0).sizeView.getText().toString());
    }

    @Test
    public void continuePlayIsOfferedOnlyWhileTheWallpaperIsNotRunning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        seed(context);
        PlaylistFragment fragment = open();
        // Nothing is set as the live wallpaper yet, so the bar shows, and a tap on it starts the
        // system live-wallpaper chooser.
        assertEquals(View.VISIBLE, fragment.continuePlayLayout.getVisibility());
        fragment.continuePlayLayout.performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER,
                shadowOf(fragment.getActivity()).getNextStartedActivity().getAction());

        // The permission lets the shadow accept setWallpaperComponent. A newly opened fragment
        // then sees the app's service set and hides the bar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(context).setWallpaperComponent(
                new ComponentName(context, "com.mimetia.service.GardeLiaService"));
        assertEquals(View.GONE, open().continuePlayLayout.getVisibility());
    }
}
