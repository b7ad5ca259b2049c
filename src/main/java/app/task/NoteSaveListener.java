/*
 * Saves the editor's text to the "note" preferences, refreshes the matching home-screen widget,
 * then closes the editor.
 */
package app.task;

import android.content.Context;
import android.view.View;

import com.mimetia.activity.NoteEditAtivity;
import com.mimetia.receiver.Note;
import com.mimetia.receiver.SmallNote;

public final class NoteSaveListener implements View.OnClickListener {
    public final NoteEditAtivity activity;

    public NoteSaveListener(NoteEditAtivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String content = activity.contentEdit.getText().toString();
        // Only type "small" uses key text1 and the SmallNote widget; any other type writes text2
        // and refreshes the Note widget.
        if (activity.type.equals("small")) {
            activity.getSharedPreferences("note", Context.MODE_PRIVATE).edit().putString("text1", content).apply();
            // The provider's own update keeps the widget's tap action and shows the prompt for empty text.
            SmallNote.updateSmallNoteWidget();
        } else {
            activity.getSharedPreferences("note", Context.MODE_PRIVATE).edit().putString("text2", content).apply();
            Note.updateNoteWidget();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // finishing right away keeps the text.
        activity.finish();
    }
}
