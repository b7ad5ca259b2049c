/*
 * Drives the settings activity under Robolectric and checks three effects. Releasing the duration
 * seek bar stores the new minimum play time and a change flag in multi-process preferences, then
 * broadcasts an update action. Clicking the personalized-ad switch writes false into a separate
 * preferences file.
 */
package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: the minimum play time reaches the wallpaper, the ad switch is stored. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    @Test
    public void minimumPlayTimeIsStoredAndAnnouncedAndTheAdSwitchIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the views show their initial values before the
        // first assertions.
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("60s", activity.durationText.getText().toString());
        // Progress 5 pairs with the 60s label and progress 2 with 30s; these two points pin the
        // activity's step-to-seconds mapping.
        assertEquals(5, activity.durationSeekBar.getProgress());
        assertTrue(activity.personalizedAdSwitch.isChecked());

        activity.durationSeekBar.setProgress(2);
        // setProgress does not end a drag, so the stop-tracking callback is taken from the shadow
        // and called by hand to trigger the save and the broadcast.
        shadowOf(activity.durationSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.durationSeekBar);
        assertEquals("30s", activity.durationText.getText().toString());
        assertEquals(30, app.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("最短播放时长", 0));
        assertTrue(app.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getBoolean("设置变更", false));
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is used because setup may already have sent others.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("the wallpaper process is told to reload", "星咪播放列表更新", update.getAction());

        activity.personalizedAdSwitch.performClick();
        // The default of true means the assertion passes only if false was really written, not if
        // the key is missing.
        assertFalse(app.getSharedPreferences("广告", Context.MODE_PRIVATE).getBoolean("个性化广告", true));
    }
}
