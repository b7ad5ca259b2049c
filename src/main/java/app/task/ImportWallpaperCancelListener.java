/*
 * Finishes the import activity when the dialog using this listener is cancelled, so backing out of
 * that dialog also closes the import screen.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImportWallpaperActivity;

public final class ImportWallpaperCancelListener implements DialogInterface.OnCancelListener {

    public ImportWallpaperCancelListener(ImportWallpaperActivity activity){
        this.activity = activity;
    }

    public final ImportWallpaperActivity activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
