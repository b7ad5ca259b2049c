package app.sheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Accessibility action that moves the sheet to a state fixed at construction.
 */
public final class BottomSheetAccessibilityCommand implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    public final int targetState;

    public BottomSheetAccessibilityCommand(BottomSheetBehavior bottomSheetBehavior, int i) {
        this.behavior = bottomSheetBehavior;
        this.targetState = i;
    }

    @Override
    public final boolean perform(@NonNull View view, @Nullable AccessibilityViewCommand.CommandArguments commandArguments) {
        // Command arguments are ignored, and the action always reports itself handled.
        this.behavior.setState(this.targetState);
        return true;
    }
}
