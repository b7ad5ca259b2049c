package app.sheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Cancels the dialog only when it is cancelable, showing, and allowed to cancel on outside touch.
 */
public final class BottomSheetDialogClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public BottomSheetDialogClickListener(BottomSheetDialog bottomSheetDialog) {
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        BottomSheetDialog bottomSheetDialog = this.dialog;
        if (bottomSheetDialog.cancelable && bottomSheetDialog.isShowing()) {
            BottomSheetDialog sheetDialog = this.dialog;
            if (!sheetDialog.canceledOnTouchOutsideSet) {
                // Read the window's close-on-touch-outside attribute only once
                TypedArray typedArrayObtainStyledAttributes = sheetDialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                // Defaults to true when the theme leaves the attribute unset.
                sheetDialog.canceledOnTouchOutside = typedArrayObtainStyledAttributes.getBoolean(0, true);
                typedArrayObtainStyledAttributes.recycle();
                // Marking it read means later clicks use the cached value.
                sheetDialog.canceledOnTouchOutsideSet = true;
            }
            if (sheetDialog.canceledOnTouchOutside) {
                sheetDialog.cancel();
            }
        }
    }
}
