/*
 * SettleListener that captures a sheet behavior and a hideable flag at construction, keeping both
 * in final fields.
 */
package app.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.util.SheetCallbacks;

public final class BottomSheetDismissListener implements SheetCallbacks.SettleListener {
    public final BottomSheetBehavior behavior;
    public final boolean hideable;

    public BottomSheetDismissListener(BottomSheetBehavior behavior, boolean hideable) {
        this.behavior = behavior;
        this.hideable = hideable;
    }
}
