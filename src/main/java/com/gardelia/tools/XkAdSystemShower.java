/*
 * Starts loading one native ad for an activity and holds the dialog built for it. loadAndShow
 * sizes the slot to 90% of the screen width in dp and creates the mediation ad with the item's
 * label. It then passes an AdLoadCallback that renders the ad and shows it. sheet is written by
 * AdInteractionListener and read by ResumeObserver.
 */
package com.gardelia.tools;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.mimetia.myapp;

import app.model.SearchHistoryItem;
import app.ui.NativeAdDialog;

public final class XkAdSystemShower {
	public boolean showing=false;
    public NativeAdDialog sheet; 
    public AdTimeoutTask timeoutTask; 
    /** Set when the config wait ran out, so a late config shows no ad. */
    public boolean timedOut;
	
	public interface AdShowCallback {
		void onAdShown();
	}
	
	
	@SuppressLint("RestrictedApi")
	public final void loadAndShow(AppCompatActivity activity,SearchHistoryItem item,AdShowCallback callback) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float expressViewWidth = metrics.widthPixels*0.9f;

        // Example: a 1080px wide screen gives 972px. At density 3.0 that is 324 + 0.5 = 324.5,
        // truncated to 324 dp.
        final GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setImageAdSize((int)(expressViewWidth/activity.getResources().getDisplayMetrics().density+0.5f), 0)
                .setAdCount(1)
                .setBidNotify(true)
                .build();

        // The ad is built with the application context; the activity goes only into the callback,
        // which uses it to show the dialog.
        final GMUnifiedNativeAd nativeAd = new GMUnifiedNativeAd(myapp.getContext(), item.label);

        nativeAd.loadAd(adSlot, new AdLoadCallback(activity, item,callback,this));
    }
	
}
