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
	public final List ads;
	public AdInteractionListener(AdLoadCallback loadCallback,List ads) {
		this.loadCallback=loadCallback;
		this.ads=ads;
	}
	
	@Override
	public void onAdClick() {
		NativeAdDialog c=loadCallback.shower.sheet;
		if(c != null){
			View a=c.container;
			if(a != null){
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)a.getLayoutParams();
				l.bottomMargin = 0;
				l.leftMargin = 0;
				l.rightMargin = 0;
				l.topMargin = 0;
				c.container.setLayoutParams(l);
			}
		}
		}

	@Override
	public void onAdShow() {
		loadCallback.callback.onAdShown();
	}

	@Override
	public void onRenderFail(View p0, String p1, int p2) {
		loadCallback.callback.getClass();
	}

	@Override
	public void onRenderSuccess(float p0, float p1) {
		AdLoadCallback o= loadCallback;
		o.shower.sheet =new NativeAdDialog();
		NativeAdDialog c1 = o.shower.sheet;
		GMNativeAd ad=(GMNativeAd) ads.get(0);
		DismissCallback a1 = new DismissCallback(this);
		float c2 = o.item.score;
		c1.nativeAd = ad;
		c1.closeListener = a1;
		c1.ratio = c2;
		
        Lifecycle currentState = o.activity.getLifecycle();
        if (currentState.getCurrentState() == Lifecycle.State.RESUMED) {
			o.shower.sheet.show(o.activity.getSupportFragmentManager(),"tag");
        } else {
        // show once the activity is resumed again
        currentState.addObserver(new ResumeObserver(this));
        }
    
	}
}
