/*
 * Links a NativeAdDialog's close listener back to the AdInteractionListener that built the dialog;
 * it only stores that listener.
 */
package com.gardelia.tools;

import app.ui.NativeAdDialog;

public final class DismissCallback implements NativeAdDialog.CloseListener {
	public final AdInteractionListener listener;
	public DismissCallback(AdInteractionListener listener) {
		this.listener=listener;
	}
	
	
	
}
