package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.mimetia.R;

/** A progress dialog with one line of text that the user can't dismiss. */
public final class LoadingDialog extends Dialog {
    public final TextView messageText;

    public LoadingDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        messageText = findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
