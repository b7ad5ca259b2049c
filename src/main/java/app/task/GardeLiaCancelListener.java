package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.GardeLiaInfoActivity;

/**
 * Keeps resolutionSheetOpen in step with the dialog when the user cancels it by back press or outside touch.
 */
public final class GardeLiaCancelListener implements DialogInterface.OnCancelListener {
    public final GardeLiaInfoActivity activity;

    public GardeLiaCancelListener(GardeLiaInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.resolutionSheetOpen = false;
    }
}
