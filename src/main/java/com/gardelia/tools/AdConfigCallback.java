/*
 * Handles the mediation SDK's config-loaded signal for one pending ad request. It cancels the
 * shower's timeout task, loads and shows the ad only if timedOut was not already set by
 * AdTimeoutTask, then unregisters itself so later config loads do not reach it.
 */
package com.gardelia.tools;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;

import app.model.SearchHistoryItem;

public final class AdConfigCallback implements GMSettingConfigCallback {

    public final AppCompatActivity activity;
    public final SearchHistoryItem item;
    public final XkAdSystemShower.AdShowCallback callback;
    public final XkAdSystemShower shower;

    public AdConfigCallback(AppCompatActivity activity, SearchHistoryItem item, XkAdSystemShower.AdShowCallback callback, XkAdSystemShower shower) {
        this.shower = shower;
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void configLoad() {
        this.shower.timeoutTask.cancel();
        if (!this.shower.timedOut) {
            this.shower.loadAndShow(activity, item, callback);
        }
        GMMediationAdSdk.unregisterConfigCallback(this);
    }
}
