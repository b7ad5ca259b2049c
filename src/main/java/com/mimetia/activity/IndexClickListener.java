/*
 * Treats every button press on its dialog as a refusal, passing false to the activity's
 * permissionCallback when set; the button index is ignored.
 */
package com.mimetia.activity;

import android.content.DialogInterface;

public final class IndexClickListener implements DialogInterface.OnClickListener
{
	public final IndexActivity activity;
	public IndexClickListener(IndexActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (activity.permissionCallback != null)
			activity.permissionCallback.onResult(false);
	}
}
