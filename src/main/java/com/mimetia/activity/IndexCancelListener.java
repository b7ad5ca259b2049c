/*
 * Reports a cancelled dialog as a refusal: it passes false to the owning activity's
 * permissionCallback when one is set.
 */
package com.mimetia.activity;

import android.content.DialogInterface;

public final class IndexCancelListener implements DialogInterface.OnCancelListener
{
	public final IndexActivity activity;
	public IndexCancelListener(IndexActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.permissionCallback != null)
			activity.permissionCallback.onResult(false);
	}
}
