/*
 * Renders the stored large note as underlined text in a widget, and a tap opens NoteEditAtivity
 * with type "big". updateNoteWidget is static and needs no provider instance; onEnabled and
 * onUpdate both call it, and it reads "text2" from the private "note" preferences through myapp's
 * context.
 */
package com.mimetia.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.RemoteViews;

import com.mimetia.R;
import com.mimetia.activity.NoteEditAtivity;
import com.mimetia.myapp;

public class Note extends AppWidgetProvider {
    public static void updateNoteWidget() {
        String text = myapp.getContext().getSharedPreferences("note", Context.MODE_PRIVATE).getString("text2", "");
        // A missing or empty note shows a prompt instead, so the span below always covers at least
        // one character.
        if(text.equals("")) {
            text = "Hi！点我编辑笔记.";
        }

        RemoteViews views = new RemoteViews("com.mimetia", R.layout.note);
        UnderlineSpan underline = new UnderlineSpan();
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(underline, 0, text.length(), 0);  // 各个参数的含义：内容、开始位置、结束位置、Span标志。
        views.setTextViewText(R.id.note_text, spannable);
        Intent intent = new Intent(myapp.getContext(), NoteEditAtivity.class);
        intent.putExtra("type", "big");
        // The timestamp action makes this intent differ from SmallNote's under
        // Intent.filterEquals, which ignores extras; both use request code 0, so without it
        // FLAG_UPDATE_CURRENT would overwrite the other widget's "type" extra.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // targetSdk 31+ also needs a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(myapp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.note_root, pendingIntent);
        AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(), Note.class), views);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        Note.updateNoteWidget();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Note.updateNoteWidget();
    }
}
