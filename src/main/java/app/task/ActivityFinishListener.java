/*
 * Dialog click handler that ends the held ImageSelectActivity; any button closes it, because the
 * which argument is never read.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImageSelectActivity;

public final class ActivityFinishListener implements DialogInterface.OnClickListener {
    public final ImageSelectActivity activity;

    public ActivityFinishListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
