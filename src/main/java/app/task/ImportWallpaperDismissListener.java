package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImportWallpaperActivity;

public final class ImportWallpaperDismissListener implements DialogInterface.OnDismissListener {

    public ImportWallpaperDismissListener(ImportWallpaperActivity activity){
        this.activity = activity;
    }

    public final ImportWallpaperActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
