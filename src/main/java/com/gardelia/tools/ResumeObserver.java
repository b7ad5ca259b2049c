/*
 * Waits for the activity's next ON_RESUME after a rendered ad could not be shown. If the first ad
 * is still ready, it shows the stored dialog; otherwise it starts a fresh loadAndShow. It then
 * unregisters itself, so it acts at most once.
 */
package com.gardelia.tools;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

class ResumeObserver implements GenericLifecycleObserver {
	public final AdInteractionListener listener;
	public ResumeObserver(AdInteractionListener listener) {
		this.listener=listener;
	}
	@Override
	public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
		if (event == Lifecycle.Event.ON_RESUME) {
			AdLoadCallback loadCallback = listener.loadCallback;
			if(listener.ads.get(0).isReady())
			{
				// Shows the dialog that onRenderSuccess stored on the shared shower.
				loadCallback.shower.sheet.show(loadCallback.activity.getSupportFragmentManager(),"tag");
			}
			else
			{
				// ad expired meanwhile, load a new one
				loadCallback.shower.loadAndShow(loadCallback.activity, loadCallback.item,loadCallback.callback);
			}
			// Removal follows either branch, so a later resume triggers nothing; events other than
			// ON_RESUME leave the observer registered.
			loadCallback.activity.getLifecycle().removeObserver(this);
		}
	}
}
