/*
 * Pairs GardeLiaInfoActivity with its bottom sheet dialog as a
 * ResolutionAdapter.ResolutionCallback; it only stores the two references its constructor
 * receives.
 */
package app.task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mimetia.activity.GardeLiaInfoActivity;

import app.adapter.ResolutionAdapter;

public final class GardeLiaSheetListener implements ResolutionAdapter.ResolutionCallback {
    public final GardeLiaInfoActivity activity;
    public final BottomSheetDialog dialog;

    public GardeLiaSheetListener(GardeLiaInfoActivity activity, BottomSheetDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
}
