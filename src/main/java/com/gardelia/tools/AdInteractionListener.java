/*
 * Handles render and interaction events for the first loaded native ad. When rendering succeeds,
 * it builds a NativeAdDialog and stores it on the shared XkAdSystemShower. It then shows the
 * dialog at once if the activity is resumed, or hands the show to a ResumeObserver if not. A click
 * zeroes the margins of the dialog's container, and the show event goes to the caller's
 * AdShowCallback.
 */
package com.gardelia.tools;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;

import app.ui.NativeAdDialog;

import java.util.List;

public final class AdInteractionListener implements GMNativeExpressAdListener  {
	public final AdLoadCallback loadCallback;
	/**
	 * The full list passed to onAdLoaded; only index 0 is ever read.
	 */
	public final List<GMNativeAd> ads;
	public AdInteractionListener(AdLoadCallback loadCallback,List<GMNativeAd> ads) {
		this.loadCallback=loadCallback;
		this.ads=ads;
	}
	
	@Override
	public void onAdClick() {
		// This is the dialog last stored on the shared shower; when it is null, a click changes
		// nothing.
		NativeAdDialog dialog=loadCallback.shower.sheet;
		if(dialog != null){
			View container=dialog.container;
			if(container != null){
				// The cast requires the container's parent to be a RelativeLayout; any other
				// layout params type throws ClassCastException.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
				params.bottomMargin = 0;
				params.leftMargin = 0;
				params.rightMargin = 0;
				params.topMargin = 0;
				container.setLayoutParams(params);
			}
		}
		}

	@Override
	public void onAdShow() {
		loadCallback.callback.onAdShown();
	}

	@Override
	public void onRenderFail(View view, String message, int code) {
		loadCallback.callback.getClass();
	}

	@Override
	public void onRenderSuccess(float width, float height) {
		NativeAdDialog dialog = new NativeAdDialog();
		// The dialog is stored on the shower before it is shown, so ResumeObserver can later show
		// this same dialog.
		loadCallback.shower.sheet = dialog;
		dialog.nativeAd = ads.get(0);
		dialog.closeListener = new DismissCallback(this);
		dialog.ratio = loadCallback.item.score;
		
        Lifecycle lifecycle = loadCallback.activity.getLifecycle();
        // The dialog is shown immediately only while the activity is RESUMED.
        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
			dialog.show(loadCallback.activity.getSupportFragmentManager(),"tag");
        } else {
        // show once the activity is resumed again
        lifecycle.addObserver(new ResumeObserver(this));
        }
    
	}
}
