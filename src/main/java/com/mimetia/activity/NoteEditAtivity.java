package com.mimetia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.mimetia.R;

import app.task.NoteEditDismissListener;
import app.task.NoteCloseListener;
import app.task.NoteSaveListener;

/**
 * Shows a bottom dialog for editing one of two notes stored in the "note" preferences.
 */
public class NoteEditAtivity extends Activity {

    public EditText contentEdit;

    public String type = "";

    /** The editor dialog; it is kept so that a resume while it shows doesn't stack a second one. */
    public Dialog dialog;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that onResume reads the latest "type" extra when this activity
        // is reused.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The dialog is built on any resume that finds none showing. The type "small" edits text1,
        // and any other value edits text2.
        type = getIntent().getStringExtra("type");
        dialog = new Dialog(this, R.style.Dialog);
        View view = View.inflate(this, R.layout.layout_uitool_dialog, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The dialog sits at the bottom, full width, and the keyboard shows on open.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottompSheetAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        contentEdit = view.findViewById(R.id.edit_content);
        if (type.equals("small")) {
            contentEdit.setText(getSharedPreferences("note", MODE_PRIVATE).getString("text1", ""));
        } else {
            contentEdit.setText(getSharedPreferences("note", MODE_PRIVATE).getString("text2", ""));
        }
        contentEdit.setSelection(contentEdit.getText().length());
        ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(new NoteCloseListener(this));
        ((ImageButton) view.findViewById(R.id.btn_save)).setOnClickListener(new NoteSaveListener(this));
        dialog.setOnDismissListener(new NoteEditDismissListener(this));
    }
}
