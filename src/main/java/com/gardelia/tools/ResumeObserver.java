package com.gardelia.tools;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;

class ResumeObserver implements GenericLifecycleObserver {
	public final AdInteractionListener listener;
	public ResumeObserver(AdInteractionListener listener) {
		this.listener=listener;
	}
	@Override
	public void onStateChanged(@NonNull LifecycleOwner p0, @NonNull Lifecycle.Event p1) {
		if (p1 == Lifecycle.Event.ON_RESUME) {
			AdInteractionListener o= listener;
			if(((GMNativeAd)o.ads.get(0)).isReady())
			{
				AdLoadCallback o1 = o.loadCallback;
				o1.shower.sheet.show(o1.activity.getSupportFragmentManager(),"tag");
			}
			else
			{
				// ad expired meanwhile, load a new one
				AdLoadCallback o1 = o.loadCallback;
				o1.shower.loadAndShow(o1.activity, o1.item,o1.callback);
			}
			o.loadCallback.activity.getLifecycle().removeObserver(this);
		}
	}
}
