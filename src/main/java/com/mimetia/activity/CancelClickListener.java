/*
 * Does nothing on click; the dialog still dismisses itself after the button.
 */
package com.mimetia.activity;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
