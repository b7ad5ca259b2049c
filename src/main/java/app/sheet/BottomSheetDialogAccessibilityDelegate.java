package app.sheet;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Offers a dismiss action to accessibility services only while the dialog is cancelable.
 */
public final class BottomSheetDialogAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final BottomSheetDialog dialog;

    public BottomSheetDialogAccessibilityDelegate(BottomSheetDialog bottomSheetDialog) {
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, @NonNull AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        BottomSheetDialog bottomSheetDialog = this.dialog;
        if (bottomSheetDialog.cancelable) {
            // 1048576 is ACTION_DISMISS
            accessibilityNodeInfoCompat.addAction(1048576);
            accessibilityNodeInfoCompat.setDismissable(true);
        } else {
            // A dialog that cannot be cancelled reports itself as not dismissable and gets no
            // dismiss action.
            accessibilityNodeInfoCompat.setDismissable(false);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        BottomSheetDialog bottomSheetDialog;
        // Dismiss cancels only while cancelable; other actions, and dismiss on a dialog that
        // cannot be cancelled, go to the default handling.
        if (i == 1048576 && (bottomSheetDialog = this.dialog).cancelable) {
            bottomSheetDialog.cancel();
            return true;
        }
        return super.performAccessibilityAction(view, i, bundle);
    }
}
