/*
 * Finishes NoteEditAtivity whenever its dialog goes away, whether dismissed directly or cancelled,
 * since cancelling also dismisses.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.NoteEditAtivity;

public final class NoteEditDismissListener implements DialogInterface.OnDismissListener {
    public final NoteEditAtivity activity;

    public NoteEditDismissListener(NoteEditAtivity activity){
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
