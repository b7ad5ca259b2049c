package app.task;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.mimetia.R;
import com.mimetia.activity.NoteEditAtivity;
import com.mimetia.myapp;
import com.mimetia.receiver.Note;
import com.mimetia.receiver.SmallNote;

/**
 * Saves the edited text and pushes it to every placed instance of the matching home-screen widget,
 * then closes the editor.
 */
public final class NoteSaveListener implements View.OnClickListener {
    public final NoteEditAtivity activity;

    public NoteSaveListener(NoteEditAtivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NoteEditAtivity activity = this.activity;
        String conents = activity.contentEdit.getText().toString();
        // Type "small" targets SmallNote and key text1; any other type targets Note and text2.
        if (activity.type.equals("small")) {
            // apply() writes asynchronously, so finish() below does not wait for the disk write.
            activity.getSharedPreferences("note", 0).edit().putString("text1", conents).apply();
            RemoteViews remoteViews = new RemoteViews("com.mimetia", R.layout.small_note);
            SpannableString spannable = new SpannableString(conents);
            // Underlines the whole text; on empty text the span covers zero characters.
            spannable.setSpan(new UnderlineSpan(), 0, conents.length(), 0);
            remoteViews.setTextViewText(R.id.Bianjikuang11, spannable);
            AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), SmallNote.class), remoteViews);
        } else {
            activity.getSharedPreferences("note", 0).edit().putString("text2", conents).apply();
            RemoteViews remoteViews2 = new RemoteViews("com.mimetia", R.layout.note);
            SpannableString spannable2 = new SpannableString(conents);
            spannable2.setSpan(new UnderlineSpan(), 0, conents.length(), 0);
            remoteViews2.setTextViewText(R.id.Bianjikuang1, spannable2);
            AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), Note.class), remoteViews2);
        }
        activity.finish();
    }
}
