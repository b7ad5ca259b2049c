/*
 * Receives the result of a load started by XkAdSystemShower.loadAndShow. It bundles the activity,
 * history item, caller callback and shower so the listener and observer created later can reach
 * them.
 */
package com.gardelia.tools;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;

import app.model.SearchHistoryItem;

import java.util.List;

public final class AdLoadCallback implements GMNativeAdLoadCallback {
	public final AppCompatActivity activity;
	public final SearchHistoryItem item;
	public final XkAdSystemShower.AdShowCallback callback;
	public final XkAdSystemShower shower;
	public AdLoadCallback(AppCompatActivity activity,SearchHistoryItem item,XkAdSystemShower.AdShowCallback callback,XkAdSystemShower shower) {
		this.shower=shower;
		this.callback=callback;
		this.item=item;
		this.activity=activity;
	}

	@Override
	public void onAdLoaded(List<GMNativeAd> ads) {
		// The listener is attached before render() so the render-success event that builds the
		// dialog reaches it. Only the first ad is handled, and an empty list throws.
		ads.get(0).setNativeAdListener(new AdInteractionListener(this,ads));
		ads.get(0).render();
	}

	@Override
	public void onAdLoadedFail(@NonNull AdError error) {
		callback.getClass();
	}
}
