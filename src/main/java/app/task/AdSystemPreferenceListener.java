package app.task;

import android.content.SharedPreferences;

import com.gardelia.tools.XkAdSystemShower;

/**
 * Keeps the SharedPreferences it is given for the ad-show callback, and records there when an ad
 * was shown.
 */
public final class AdSystemPreferenceListener implements XkAdSystemShower.AdShowCallback {
    public final SharedPreferences preferences;

    public AdSystemPreferenceListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onAdShown() {
        preferences.edit().putLong("上次广告时间", System.currentTimeMillis()).apply();
    }
}
