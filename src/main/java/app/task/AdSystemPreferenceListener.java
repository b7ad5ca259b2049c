package app.task;

import android.content.SharedPreferences;

import com.gardelia.tools.XkAdSystemShower;

/**
 * Keeps the SharedPreferences it is given for the ad-show callback.
 */
public final class AdSystemPreferenceListener implements XkAdSystemShower.AdShowCallback {
    public final SharedPreferences preferences;

    public AdSystemPreferenceListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
