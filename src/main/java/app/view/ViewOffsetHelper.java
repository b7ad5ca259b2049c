package app.view;

import android.view.View;

import androidx.core.view.ViewCompat;

// Moves a view back to its layout position, shifted vertically by offsetTop.
public final class ViewOffsetHelper {
    /**
     * Moves the view so its top sits at layoutTop + offsetTop and its left at layoutLeft. For
     * example, with layoutTop 100, top 130 and offsetTop 20, the shift is -10.
     */
    public final View view;
    public int layoutLeft;
    public int layoutTop;
    public int offsetTop;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        int offset = this.offsetTop;
        View view = this.view;
        int top = view.getTop();
        ViewCompat.offsetTopAndBottom(view, offset - (top - this.layoutTop));
        int left = this.view.getLeft();
        ViewCompat.offsetLeftAndRight(this.view, 0 - (left - this.layoutLeft));
    }

    /**
     * Returns true only when the offset changed. An equal value leaves the view untouched.
     */
    public final boolean setTopOffset(int offset) {
        boolean changed = true;
        if(this.offsetTop == offset)
            changed = false;
        else {
            this.offsetTop = offset;
            this.applyOffsets();
        }
        return changed;
    }
}
