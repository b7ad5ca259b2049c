/*
 * Dialog click listener that closes the dialog whichever button was pressed.
 */
package com.mimetia.activity;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
