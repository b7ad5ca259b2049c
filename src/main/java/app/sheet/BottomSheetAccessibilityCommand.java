/*
 * Accessibility action that moves a bottom sheet to a state fixed at construction.
 */
package app.sheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetAccessibilityCommand implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    public final int targetState;

    public BottomSheetAccessibilityCommand(BottomSheetBehavior behavior, int targetState) {
        this.behavior = behavior;
        this.targetState = targetState;
    }

    @Override
    public final boolean perform(@NonNull View view, @Nullable AccessibilityViewCommand.CommandArguments arguments) {
        // The arguments are ignored; returning true reports the action as handled, whatever state
        // the behavior ends in.
        this.behavior.setState(this.targetState);
        return true;
    }
}
