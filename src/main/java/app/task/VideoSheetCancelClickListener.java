package app.task;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mimetia.activity.GardeLiaInfoActivity;

/**
 * Cancel button inside the resolution sheet.
 */
public final class VideoSheetCancelClickListener implements View.OnClickListener {
    public final GardeLiaInfoActivity activity;
    public final BottomSheetDialog dialog;

    public VideoSheetCancelClickListener(GardeLiaInfoActivity activity, BottomSheetDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // cancel() also fires the dialog's cancel listener, if one is set. Setting
        // resolutionSheetOpen directly keeps it false even without one.
        dialog.cancel();
        activity.resolutionSheetOpen = false;
    }
}
