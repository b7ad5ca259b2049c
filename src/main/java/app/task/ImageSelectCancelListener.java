/*
 * Closes ImageSelectActivity when its dialog is cancelled, by back press, outside touch or
 * cancel(); a plain dismiss does not trigger it.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImageSelectActivity;

public final class ImageSelectCancelListener implements DialogInterface.OnCancelListener {
    public final ImageSelectActivity activity;

    public ImageSelectCancelListener(ImageSelectActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
