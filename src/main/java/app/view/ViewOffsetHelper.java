/*
 * layoutLeft and layoutTop start at 0 as public fields to record the layout position; setTopOffset
 * changes the offset and reapplies it.
 */
package app.view;

import android.view.View;

import androidx.core.view.ViewCompat;

// Moves a view back to its layout position, shifted vertically by offsetTop.
public final class ViewOffsetHelper {
    public final View view;
    public int layoutLeft;
    public int layoutTop;
    public int offsetTop;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        // Shifts by the gap to the target: layoutTop 100, current top 130 and offsetTop 20 give a
        // move of -10, leaving the top at 120.
        ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, layoutLeft - view.getLeft());
    }

    public final boolean setTopOffset(int offset) {
        boolean changed = true;
        // An unchanged offset skips the move and returns false.
        if(this.offsetTop == offset)
            changed = false;
        else {
            this.offsetTop = offset;
            this.applyOffsets();
        }
        return changed;
    }
}
