/*
 * Tests where the shared PlaylistManager inserts items under two play modes, and that the list
 * survives a reload. item builds a FeatureFlag holding only a key, and keys joins the playlist's
 * keys with spaces so the order can be compared as one string.
 */
package com.gardelia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.FeatureFlag;

import com.mimetia.myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static FeatureFlag item(String key) {
        FeatureFlag flag = new FeatureFlag();
        flag.key = key;
        return flag;
    }

    private static String keys(PlaylistManager manager) {
        StringBuilder sb = new StringBuilder();
        for (Object o : manager.playlist) {
            sb.append(((FeatureFlag) o).key).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void insertionFollowsPlayModeAndIsStored() {
        PlaylistManager manager = myapp.play_manager;
        manager.insertSong(item("a"));
        manager.insertSong(item("b"));
        assertEquals("单张循环 puts the new item first", "b a", keys(manager));
        // In 单张循环 the newly inserted item at the front is current, at index 0.
        assertEquals(0, manager.currentIndex);

        manager.setPlayMode("顺序播放");
        manager.insertSong(item("c"));
        assertEquals("顺序播放 puts it after the current one", "b c a", keys(manager));
        assertEquals("c", manager.getCurrentSong().key);
        // Insertion also marks the new current item enabled.
        assertTrue(manager.getCurrentSong().enabled);

        manager.insertSong(item("a"));
        assertEquals("a known item only becomes current", "b c a", keys(manager));

        // A fresh manager initialised from the application must read back the same order and
        // current item.
        PlaylistManager reloaded = new PlaylistManager();
        reloaded.initialize(RuntimeEnvironment.getApplication(), false);
        assertEquals("b c a", keys(reloaded));
        assertEquals("a", reloaded.getCurrentSong().key);
        // The changes also set the 设置变更 flag in the 壁纸设置 preferences.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getBoolean("设置变更", false));
    }
}
