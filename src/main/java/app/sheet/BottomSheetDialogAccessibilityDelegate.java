/*
 * Accessibility delegate that offers and performs dismissal of a bottom sheet dialog only while
 * the dialog is cancelable. Both methods read dialog.cancelable at call time, so the advertised
 * action and its handling follow the current flag.
 */
package app.sheet;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetDialogAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final BottomSheetDialog dialog;

    public BottomSheetDialogAccessibilityDelegate(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (dialog.cancelable) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
            info.setDismissable(true);
        } else {
            // A non-cancelable dialog gets no dismiss action and is marked not dismissable.
            info.setDismissable(false);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && dialog.cancelable) {
            // cancel rather than dismiss, so the dialog's cancel listener runs before it closes.
            dialog.cancel();
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
