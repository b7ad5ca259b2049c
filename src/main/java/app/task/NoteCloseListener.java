/*
 * Click handler that closes the note editor by finishing the held activity, leaving whatever was
 * typed unsaved.
 */
package app.task;

import android.view.View;

import com.mimetia.activity.NoteEditAtivity;

public final class NoteCloseListener implements View.OnClickListener {
    public final NoteEditAtivity activity;

    public NoteCloseListener(NoteEditAtivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
