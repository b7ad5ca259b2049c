/*
 * Click handler that cancels the dialog when it is cancelable, showing and set to close on outside
 * touches.
 */
package app.sheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetDialogClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public BottomSheetDialogClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.cancelable && dialog.isShowing()) {
            // If canceledOnTouchOutside is already marked set, the theme is never read and the
            // stored value wins.
            if (!dialog.canceledOnTouchOutsideSet) {
                // Read the window's close-on-touch-outside attribute only once
                TypedArray attributes = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                // Defaults to true when the theme lacks the attribute; recycle must follow so the
                // TypedArray can be reused.
                dialog.canceledOnTouchOutside = attributes.getBoolean(0, true);
                attributes.recycle();
                dialog.canceledOnTouchOutsideSet = true;
            }
            if (dialog.canceledOnTouchOutside) {
                dialog.cancel();
            }
        }
    }
}
