/*
 * Dialog button handler that finishes ImportWallpaperActivity whichever button was pressed, since
 * the which argument is ignored.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImportWallpaperActivity;

public final class ImportWallpaperOkListener implements DialogInterface.OnClickListener {

    public ImportWallpaperOkListener(ImportWallpaperActivity activity){
        this.activity = activity;
    }

    public final ImportWallpaperActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
